/*
 * Turns the Keypr SDK's callback-style Consumer into a suspend result. It resumes the waiting
 * coroutine with the reservation details, passed through unchanged.
 */
package com.calreren.sdk.integration.keypr;

import com.keypr.mobilesdk.digitalkey.api.KeyprReservationWithDetails;
import com.keypr.mobilesdk.digitalkey.listeners.Consumer;

import kotlin.coroutines.Continuation;

final class KeyprReservationConsumer implements Consumer<KeyprReservationWithDetails> {
    final Continuation continuation;

    KeyprReservationConsumer(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void accept(KeyprReservationWithDetails value) {
        continuation.resumeWith(value);
    }
}
