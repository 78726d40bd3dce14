package com.calreren.sdk.integration.keypr;

import com.keypr.mobilesdk.digitalkey.listeners.Consumer;
import com.keypr.mobilesdk.digitalkey.listeners.KeyprMobileSdkWithListeners;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/**
 * Resumes the held continuation when Keypr SDK creation reports an error.
 */
final class KeyprSdkCreationErrorConsumer implements Consumer<KeyprMobileSdkWithListeners.KeyprSdkCreationError> {
    final Continuation continuation;

    KeyprSdkCreationErrorConsumer(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void accept(KeyprMobileSdkWithListeners.KeyprSdkCreationError value) {
        // The SDK's error is handed on as the cause of a JGOKeyprError, the failure JGOKeypr
        // handles.
        JGOKeyprError error = new JGOKeyprError();
        error.initCause(value);
        continuation.resumeWith(ResultKt.createFailure(error));
    }
}
