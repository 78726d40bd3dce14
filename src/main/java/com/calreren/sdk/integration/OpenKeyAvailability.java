package com.calreren.sdk.integration;

import com.openkey.sdk.OpenKeyManager;

/**
 * Reports whether the OpenKey SDK classes can be loaded at runtime.
 */
public final class OpenKeyAvailability {
    public static final boolean isOpenKeyAvailable() {
        boolean available;
        // The class lookup fails when the OpenKey SDK is not bundled.
        try {
            OpenKeyManager.class.getName();
            available = true;
        } catch (NoClassDefFoundError e) {
            available = false;
        }

        return available;
    }
}
