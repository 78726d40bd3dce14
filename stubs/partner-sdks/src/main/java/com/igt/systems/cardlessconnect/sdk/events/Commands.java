/*
 * Stand-in for the IGT Cardless Connect SDK, which no Maven repository serves: only what the app
 * calls, written from the app's calls.
 */
package com.igt.systems.cardlessconnect.sdk.events;

/**
 * Command names; COMMAND_AVAILABLE is reported with an Unknown status once Bluetooth runs.
 */
public enum Commands {
    COMMAND_AVAILABLE
}
