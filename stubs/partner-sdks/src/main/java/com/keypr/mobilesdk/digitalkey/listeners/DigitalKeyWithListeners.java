/*
 * Stand-in for the Keypr mobile SDK, which no Maven repository serves: only what the app calls,
 * written from the app's calls. There is no lock here: a scan opens the door when Bluetooth is on.
 */
package com.keypr.mobilesdk.digitalkey.listeners;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.keypr.mobilesdk.digitalkey.UnlockResult;

/**
 * The digital key of one reservation.
 */
public class DigitalKeyWithListeners {
    private final Context context;

    DigitalKeyWithListeners(Context context) {
        this.context = context;
    }

    /**
     * Scans for the lock and reports the result before it returns: UNLOCK_FAILED while Bluetooth
     * is off or missing.
     */
    public void startScanning(LockScanningListener listener) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        listener.onUnlockResult(adapter != null && adapter.isEnabled()
                ? UnlockResult.UNLOCK_SUCCESS : UnlockResult.UNLOCK_FAILED);
    }

    /** A scan ends with its result, so there is nothing left to stop. */
    public void stopScanning() {
    }

    public interface LockScanningListener {
        void onUnlockResult(UnlockResult result);
    }
}
