/*
 * Stand-in for the Keypr mobile SDK, which no Maven repository serves: only what the app calls,
 * written from the app's calls.
 */
package com.keypr.mobilesdk.digitalkey.salto;

/**
 * Makes keys for Salto locks; the app only hands it to the SDK.
 */
public class SaltoKeyCreatorFactory {
}
