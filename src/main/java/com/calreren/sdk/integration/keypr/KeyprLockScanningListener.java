package com.calreren.sdk.integration.keypr;

import com.keypr.mobilesdk.digitalkey.listeners.DigitalKeyWithListeners;

/**
 * Holds the coroutine that lock scanning events resume.
 */
public final class KeyprLockScanningListener implements DigitalKeyWithListeners.LockScanningListener {
    final kotlinx.coroutines.k continuation;

    KeyprLockScanningListener(kotlinx.coroutines.k continuation) {
        this.continuation = continuation;
    }
}
