/*
 * Stand-in for the IGT Cardless Connect SDK, which no Maven repository serves: only what the app
 * calls, written from the app's calls.
 */
package com.igt.systems.cardlessconnect.sdk.events;

public final class EventStatusCodes {
    private EventStatusCodes() {
    }

    /** Reported to onEventAction by name. */
    public enum EventStatus {
        Unknown, CheckCardSuccess, CheckCardFailure, CardoutSuccess, CardoutFailure, RegistrySuccess,
        RegistryFailure;

        /** The status with this name, or null. */
        public static EventStatus find(String name) {
            for (EventStatus status : values()) {
                if (status.name().equals(name)) {
                    return status;
                }
            }
            return null;
        }
    }
}
