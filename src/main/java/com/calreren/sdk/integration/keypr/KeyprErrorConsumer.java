package com.calreren.sdk.integration.keypr;

import com.keypr.mobilesdk.digitalkey.listeners.Consumer;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/**
 * Resumes the held continuation with a Throwable reported by the Keypr SDK.
 */
final class KeyprErrorConsumer implements Consumer<Throwable> {
    final Continuation continuation;

    KeyprErrorConsumer(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void accept(Throwable value) {
        // The SDK's error is handed on as the cause of a JGOKeyprError, the failure JGOKeypr
        // handles.
        JGOKeyprError error = new JGOKeyprError();
        error.initCause(value);
        continuation.resumeWith(ResultKt.createFailure(error));
    }
}
