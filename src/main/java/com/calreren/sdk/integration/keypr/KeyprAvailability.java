package com.calreren.sdk.integration.keypr;

import com.keypr.mobilesdk.digitalkey.listeners.KeyprMobileSdkWithListeners;

/**
 * Reports whether the Keypr SDK classes can be loaded at runtime.
 */
public final class KeyprAvailability {
    public static final boolean isKeyprAvailable() {
        boolean available;
        // The class lookup fails when the Keypr SDK is not bundled.
        try {
            KeyprMobileSdkWithListeners.class.getName();
            available = true;
        } catch (NoClassDefFoundError e) {
            available = false;
        }

        return available;
    }
}
