/*
 * Stand-in for the Keypr mobile SDK, which no Maven repository serves: only what the app calls,
 * written from the app's calls.
 */
package com.keypr.android.logger;

/**
 * The log sink handed to the SDK; the app calls none of its methods.
 */
public interface Logger {
}
