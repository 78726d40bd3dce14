/*
 * Stand-in for the IGT Cardless Connect SDK, which no Maven repository serves: only what the app
 * calls, written from the app's calls. There is no slot machine here: once Bluetooth runs, the
 * machine side answers at once (connected, in range, ready for the card, card out).
 */
package com.igt.systems.cardlessconnect.sdk;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.igt.systems.cardlessconnect.sdk.events.CardOutEvent;
import com.igt.systems.cardlessconnect.sdk.events.CheckCardEvent;
import com.igt.systems.cardlessconnect.sdk.events.Commands;
import com.igt.systems.cardlessconnect.sdk.events.EventStatusCodes;
import com.igt.systems.cardlessconnect.sdk.events.ICommandListener;
import com.igt.systems.cardlessconnect.sdk.events.StatusCodes;

/**
 * One Cardless Connect session. Everything is reported to the listener on the main thread, after
 * the call that caused it has returned.
 */
public class CardlessConnectProcessor {
    private final Application application;
    private final ICommandListener listener;
    private final CardlessConnectConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    public CardlessConnectProcessor(Application application, ICommandListener listener,
                                    CardlessConnectConfig config) {
        this.application = application;
        this.listener = listener;
        this.config = config;
    }

    /**
     * Reads the Bluetooth adapter, the fine location permission and the location setting, in that
     * order.
     */
    public static StatusCodes.BLEStatus checkBLEStatus(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return StatusCodes.BLEStatus.Disabled;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return StatusCodes.BLEStatus.NoPermission;
        }
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (location == null || !location.isLocationEnabled()) {
            return StatusCodes.BLEStatus.LocationServicesDisabled;
        }
        return StatusCodes.BLEStatus.Enabled;
    }

    /**
     * Starts scanning; without Bluetooth LE the session reports a disconnect at once.
     */
    public void startBluetooth() {
        StatusCodes.BLEStatus ble = checkBLEStatus(application);
        if (ble != StatusCodes.BLEStatus.Enabled) {
            main.post(() -> listener.onCommandAction(
                    StatusCodes.CommandStatus.Disconnected.ordinal(), ble.name(), ""));
            return;
        }
        running = true;
        report(() -> {
            listener.onCommandAction(StatusCodes.CommandStatus.Unknown.ordinal(),
                    Commands.COMMAND_AVAILABLE.toString(), "");
            listener.onCommandAction(StatusCodes.CommandStatus.Connected.ordinal(),
                    StatusCodes.CommandStatus.Connected.name(), "");
            listener.onSignalAction(StatusCodes.SignalStatus.Connection.ordinal(),
                    StatusCodes.SignalStatus.Connection.name(), "");
        });
    }

    /**
     * Stops scanning; nothing queued for this session is reported after the disconnect.
     */
    public void stopBluetooth() {
        running = false;
        main.post(() -> listener.onCommandAction(StatusCodes.CommandStatus.Disconnected.ordinal(),
                StatusCodes.CommandStatus.Disconnected.name(), "Bluetooth stopped"));
    }

    /** The machine takes the card check and waits for the swipe. */
    public void trigger(CheckCardEvent event) {
        report(() -> listener.onSignalAction(StatusCodes.SignalStatus.ReadyForSwipe.ordinal(),
                StatusCodes.SignalStatus.ReadyForSwipe.name(), event.toString()));
    }

    /** The machine gives the card out. */
    public void trigger(CardOutEvent event) {
        report(() -> listener.onEventAction(EventStatusCodes.EventStatus.CardoutSuccess.name(),
                event.toString()));
    }

    private void report(Runnable action) {
        main.post(() -> {
            if (running) {
                action.run();
            }
        });
    }
}
