/*
 * Wraps a listener-based digital key in a suspend call: scanning starts with a listener bound to
 * the continuation, and cancelling the coroutine stops the scan.
 */
package com.calreren.sdk.integration.keypr

import com.keypr.mobilesdk.digitalkey.UnlockResult
import com.keypr.mobilesdk.digitalkey.listeners.DigitalKeyWithListeners
import kotlinx.coroutines.suspendCancellableCoroutine

internal class DigitalKeyUnlocker(private val digitalKey: DigitalKeyWithListeners) {

    suspend fun scanAndUnlock(): UnlockResult = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation {
            digitalKey.stopScanning()
        }
        digitalKey.startScanning(KeyprLockScanningListener(cont))
    }

    companion object {
        private const val TAG = "JGOKeypr"
    }
}
