/*
 * Stand-in for the Keypr mobile SDK, which no Maven repository serves: only what the app calls,
 * written from the app's calls.
 */
package com.keypr.mobilesdk.digitalkey;

/**
 * Gives the SDK the access token it fetches keys with.
 */
public interface KeyprSdkCredentialsProvider {
    String getCredentials();
}
