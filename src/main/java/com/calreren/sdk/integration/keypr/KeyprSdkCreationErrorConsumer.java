package com.calreren.sdk.integration.keypr;

import com.keypr.mobilesdk.digitalkey.listeners.Consumer;
import com.keypr.mobilesdk.digitalkey.listeners.KeyprMobileSdkWithListeners;

import kotlin.coroutines.Continuation;

/**
 * Resumes the held continuation when Keypr SDK creation reports an error.
 */
final class KeyprSdkCreationErrorConsumer<T> implements Consumer<KeyprMobileSdkWithListeners.KeyprSdkCreationError> {
    final Continuation continuation;

    KeyprSdkCreationErrorConsumer(Continuation continuation) {
        this.continuation = continuation;
    }

}
