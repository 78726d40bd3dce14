/*
 * Stand-in for the OpenKey SDK, which no Maven repository serves: only what the app calls,
 * written from the app's calls. It reaches no OpenKey server: authenticating takes any token, the
 * key is issued for the authenticated token, and there is no lock here: a scan with a key opens the
 * door when Bluetooth is on.
 */
package com.openkey.sdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.openkey.sdk.interfaces.OpenKeyCallBack;

/**
 * The SDK; every call answers its callback before it returns.
 */
public class OpenKeyManager {
    private static final OpenKeyManager INSTANCE = new OpenKeyManager();

    private Application application;
    private String token;
    private String key;

    public static OpenKeyManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application, String appId) {
        this.application = application;
    }

    /**
     * Takes a non-blank token after init; a new token drops the key of the previous one. The app
     * passes true for flag; the stand-in does not use it.
     */
    public synchronized void authenticate(String token, OpenKeyCallBack callback, boolean flag) {
        if (application == null) {
            callback.isKeyAvailable(false, "Not initialised");
        } else if (token == null || token.trim().isEmpty()) {
            callback.isKeyAvailable(false, "No token");
        } else {
            if (!token.equals(this.token)) {
                key = null;
            }
            this.token = token;
            callback.isKeyAvailable(key != null, "Authenticated");
        }
    }

    /** Issues the key of the authenticated token. */
    public synchronized void getKey(OpenKeyCallBack callback) {
        if (token == null) {
            callback.isKeyAvailable(false, "Not authenticated");
        } else {
            key = token;
            callback.isKeyAvailable(true, "Key available");
        }
    }

    public synchronized void startScanning(OpenKeyCallBack callback, String roomId) {
        if (key == null) {
            callback.stopScan(false, "No key");
            return;
        }
        BluetoothManager manager =
                (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            callback.stopScan(false, "Bluetooth is off");
        } else {
            callback.stopScan(true, "Opened " + roomId);
        }
    }
}
