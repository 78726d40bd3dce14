/*
 * Stand-in for the Keypr mobile SDK, which no Maven repository serves: only what the app calls,
 * written from the app's calls.
 */
package com.keypr.mobilesdk.digitalkey.listeners;

/**
 * Receives one result of an SDK call.
 */
public interface Consumer<T> {
    void accept(T value);
}
