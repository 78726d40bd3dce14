/*
 * Receives the digital key from the Keypr SDK's listener API and resumes the waiting coroutine
 * with it wrapped in a DigitalKeyUnlocker, not the raw SDK object.
 */
package com.calreren.sdk.integration.keypr;

import com.keypr.mobilesdk.digitalkey.listeners.Consumer;
import com.keypr.mobilesdk.digitalkey.listeners.DigitalKeyWithListeners;

import kotlin.coroutines.Continuation;

final class DigitalKeyConsumer implements Consumer<DigitalKeyWithListeners> {
    final Continuation continuation;

    DigitalKeyConsumer(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void accept(DigitalKeyWithListeners value) {
        continuation.resumeWith(new DigitalKeyUnlocker(value));
    }
}
