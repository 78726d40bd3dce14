/*
 * Stand-in for the IGT Cardless Connect SDK, which no Maven repository serves: only what the app
 * calls, written from the app's calls.
 */
package com.igt.systems.cardlessconnect.sdk.events;

public final class StatusCodes {
    private StatusCodes() {
    }

    /** Reported to onCommandAction by ordinal. */
    public enum CommandStatus {
        Unknown, Connected, Disconnected;

        /** The status with this ordinal, or null. */
        public static CommandStatus find(int status) {
            CommandStatus[] all = values();
            return status >= 0 && status < all.length ? all[status] : null;
        }
    }

    /** Reported to onSignalAction by ordinal. */
    public enum SignalStatus {
        Unknown, Connection, Walkaway, ReadyForSwipe, WaitingForResults;

        /** The status with this ordinal, or null. */
        public static SignalStatus find(int status) {
            SignalStatus[] all = values();
            return status >= 0 && status < all.length ? all[status] : null;
        }
    }

    /** What keeps Bluetooth LE scanning from running, or Enabled. */
    public enum BLEStatus {
        Disabled, LocationServicesDisabled, NoPermission, Enabled
    }
}
