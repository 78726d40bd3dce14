/*
 * Bridges the Keypr lock-scanning callback to a cancellable coroutine, resuming it with the
 * UnlockResult reported for the unlock attempt.
 */
package com.calreren.sdk.integration.keypr;

import com.keypr.mobilesdk.digitalkey.UnlockResult;
import com.keypr.mobilesdk.digitalkey.listeners.DigitalKeyWithListeners;

import kotlinx.coroutines.CancellableContinuation;

public final class KeyprLockScanningListener implements DigitalKeyWithListeners.LockScanningListener {
    final CancellableContinuation<UnlockResult> continuation;

    KeyprLockScanningListener(CancellableContinuation<UnlockResult> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onUnlockResult(UnlockResult result) {
        // If the coroutine was already cancelled, kotlinx.coroutines ignores this resume. A second
        // resume on a live continuation throws IllegalStateException.
        continuation.resumeWith(result);
    }
}
