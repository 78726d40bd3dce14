/*
 * Receives the SDK instance built by the Keypr listener API and resumes the waiting coroutine with
 * it wrapped in KeyprMobileSdkWithCoroutines, not the listener-based object.
 */
package com.calreren.sdk.integration.keypr;

import com.keypr.mobilesdk.digitalkey.listeners.Consumer;
import com.keypr.mobilesdk.digitalkey.listeners.KeyprMobileSdkWithListeners;

import kotlin.coroutines.Continuation;

final class KeyprSdkConsumer implements Consumer<KeyprMobileSdkWithListeners> {
    final Continuation continuation;

    KeyprSdkConsumer(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void accept(KeyprMobileSdkWithListeners value) {
        continuation.resumeWith(new KeyprMobileSdkWithCoroutines(value));
    }
}
