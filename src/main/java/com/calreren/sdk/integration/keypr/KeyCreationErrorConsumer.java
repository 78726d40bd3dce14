package com.calreren.sdk.integration.keypr;

import com.keypr.mobilesdk.digitalkey.listeners.Consumer;
import com.keypr.mobilesdk.digitalkey.listeners.KeyprMobileSdkWithListeners;

import kotlin.coroutines.Continuation;

/**
 * Resumes the held continuation when digital key creation reports an error.
 */
final class KeyCreationErrorConsumer<T> implements Consumer<KeyprMobileSdkWithListeners.KeyCreationError> {
    final Continuation continuation;

    KeyCreationErrorConsumer(Continuation continuation) {
        this.continuation = continuation;
    }

}
