/*
 * Stand-in for the Keypr mobile SDK, which no Maven repository serves: only what the app calls,
 * written from the app's calls.
 */
package com.keypr.mobilesdk.digitalkey;

/**
 * What a lock scan ended with.
 */
public enum UnlockResult {
    UNLOCK_SUCCESS,
    UNLOCK_FAILED
}
