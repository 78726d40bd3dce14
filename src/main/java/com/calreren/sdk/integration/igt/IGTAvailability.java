package com.calreren.sdk.integration.igt;

import com.igt.systems.cardlessconnect.sdk.CardlessConnectConfig;

/**
 * Reports whether the Cardless Connect SDK classes can be loaded at runtime.
 */
public final class IGTAvailability {
    public static final boolean isCardlessConnectAvailable() {
        boolean available;
        // The class lookup fails when the Cardless Connect SDK is not bundled.
        try {
            CardlessConnectConfig.class.getName();
            available = true;
        } catch (NoClassDefFoundError e) {
            available = false;
        }

        return available;
    }
}
