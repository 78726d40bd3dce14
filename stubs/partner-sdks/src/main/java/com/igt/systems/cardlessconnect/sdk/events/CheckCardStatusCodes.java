/*
 * Stand-in for the IGT Cardless Connect SDK, which no Maven repository serves: only what the app
 * calls, written from the app's calls.
 */
package com.igt.systems.cardlessconnect.sdk.events;

public final class CheckCardStatusCodes {
    private CheckCardStatusCodes() {
    }

    /** The result code a card check reports; the app names no result. */
    public enum CardResult {
        ;

        /** The result with this ordinal, or null. */
        public static CardResult find(int result) {
            CardResult[] all = values();
            return result >= 0 && result < all.length ? all[result] : null;
        }
    }
}
