/*
 * Stand-in for the OpenKey SDK, which no Maven repository serves: only what the app calls,
 * written from the app's calls.
 */
package com.openkey.sdk.interfaces;

/**
 * Receives the results of OpenKeyManager's calls.
 */
public interface OpenKeyCallBack {
    /** The result of authenticate and getKey: whether a key is held now. */
    void isKeyAvailable(boolean haveKey, String response);

    /** The result of startScanning: whether the lock opened. */
    void stopScan(boolean isLockOpened, String response);
}
