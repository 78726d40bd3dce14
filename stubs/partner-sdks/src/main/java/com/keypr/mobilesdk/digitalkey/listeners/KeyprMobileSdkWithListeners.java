/*
 * Stand-in for the Keypr mobile SDK, which no Maven repository serves: only what the app calls,
 * written from the app's calls. It reaches no Keypr server: it knows no reservations, and it
 * hands out a key for any reservation while it has an access token.
 */
package com.keypr.mobilesdk.digitalkey.listeners;

import android.content.Context;

import com.keypr.android.logger.Logger;
import com.keypr.mobilesdk.digitalkey.KeyprSdkCredentialsProvider;
import com.keypr.mobilesdk.digitalkey.ProdEnvironment;
import com.keypr.mobilesdk.digitalkey.api.KeyprReservationWithDetails;

import java.util.List;

/**
 * The SDK; every call answers its consumers before it returns.
 */
public class KeyprMobileSdkWithListeners {
    private final Context context;
    private final KeyprSdkCredentialsProvider credentials;

    private KeyprMobileSdkWithListeners(Context context, KeyprSdkCredentialsProvider credentials) {
        this.context = context;
        this.credentials = credentials;
    }

    /**
     * Builds the SDK and hands it to onSuccess. The app passes false and "" for flag and value;
     * the stand-in does not use them, nor the key creator factories or the logger.
     */
    public static void build(Context context, ProdEnvironment environment,
                             KeyprSdkCredentialsProvider credentials, String applicationId,
                             List<?> keyCreatorFactories,
                             Consumer<KeyprMobileSdkWithListeners> onSuccess,
                             Consumer<KeyprSdkCreationError> onError, boolean flag, String value,
                             Logger logger) {
        onSuccess.accept(new KeyprMobileSdkWithListeners(context, credentials));
    }

    /**
     * No Keypr server is reached, so no checked-in reservation is known.
     */
    public void getMostRecentCheckedInReservation(Consumer<KeyprReservationWithDetails> onSuccess,
                                                  Consumer<Throwable> onError) {
        onError.accept(new IllegalStateException("No checked-in reservation"));
    }

    /**
     * Creates the key for the reservation; refused without a reservation id or an access token.
     */
    public void getDigitalKey(String reservationId, Consumer<DigitalKeyWithListeners> onSuccess,
                              Consumer<KeyCreationError> onError) {
        String token = credentials.getCredentials();
        if (reservationId == null || reservationId.trim().isEmpty()) {
            onError.accept(new KeyCreationError("No reservation id"));
        } else if (token == null || token.trim().isEmpty()) {
            onError.accept(new KeyCreationError("No access token"));
        } else {
            onSuccess.accept(new DigitalKeyWithListeners(context));
        }
    }

    public static class KeyCreationError extends Exception {
        KeyCreationError(String message) {
            super(message);
        }
    }

    public static class KeyprSdkCreationError extends Exception {
    }
}
