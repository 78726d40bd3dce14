package com.calreren.sdk.integration.keypr;

import com.keypr.mobilesdk.digitalkey.listeners.Consumer;

import kotlin.coroutines.Continuation;

/**
 * Resumes the held continuation with a Throwable reported by the Keypr SDK.
 */
final class KeyprErrorConsumer<T> implements Consumer<Throwable> {
    final Continuation continuation;

    KeyprErrorConsumer(Continuation continuation) {
        this.continuation = continuation;
    }

}
