/*
 * Stand-in for the Keypr mobile SDK, which no Maven repository serves: only what the app calls,
 * written from the app's calls.
 */
package com.keypr.mobilesdk.digitalkey.api;

public class KeyprReservationWithDetails {
    private final String id;

    public KeyprReservationWithDetails(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
