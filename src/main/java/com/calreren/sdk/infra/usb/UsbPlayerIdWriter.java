/*
 * Ties a USB accessory to the activity lifecycle and writes the current account number to it.
 * onCreate gets the UsbManager, builds the permission PendingIntent and registers usbReceiver, so
 * it must run before onResume, which reads usbManager. onResume opens the first attached accessory
 * or asks for permission, and onPause closes it. openAccessory and closeAccessory set or clear
 * accessory, accessoryDescriptor and outputStream together. writePlayerIdToCard uses them only
 * when all three are present. The playerIdWritten flag limits writing to once per start, and
 * permissionRequested, locked on usbReceiver, keeps permission requests to one at a time.
 */
package com.calreren.sdk.infra.usb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.calreren.sdk.box.BoxEnvironment;
import com.calreren.sdk.infra.AppDelegate;
import com.calreren.sdk.infra.ErrorReporter;
import com.calreren.sdk.infra.LifecycleComponent;
import com.calreren.sdk.property.JGOPropertyManager;
import com.calreren.sdk.report.JGOReport;
import com.calreren.sdk.report.JGOReportEventType;
import com.calreren.sdk.util.StringUtils;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the player id to an attached USB accessory once per start; pause, reset, logout and close
 * clear the written flag so the next start writes again.
 */
public class UsbPlayerIdWriter extends LifecycleComponent {

    /**
     * Must match between the PendingIntent and the receiver's filter, or permission results never
     * arrive.
     */
    static final String ACTION_USB_PERMISSION = "com.calreren.cm2.action.USB_PERMISSION";

    /**
     * Registered in handleActivityOnCreate for permission results and detaches. It also serves as
     * the monitor for permissionRequested.
     */
    private final BroadcastReceiver usbReceiver = new UsbBroadcastReceiver(this);
    private final JGOPropertyManager propertyManager;
    /**
     * Becomes true only after a write and flush both return. resetWriteState is the only place in
     * this class that clears it.
     */
    private boolean playerIdWritten;

    /**
     * The property manager is read at write time, so the frame follows the property that is active
     * when the write happens.
     */
    public UsbPlayerIdWriter(JGOPropertyManager propertyManager) {
        this.propertyManager = propertyManager;
    }

    @Override
    public void handleApplicationCreated() {
    }

    @Override
    public void handleActivityOnCreate() {
        // A recreated activity starts with the flag cleared, so the next start writes again.
        resetWriteState();

        final Activity activity = AppDelegate.getInstance().getActivity();
        // usbManager and permissionIntent are first set here. Any lifecycle call that reads them
        // before this point would fail on a null usbManager.
        usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        permissionIntent = PendingIntent.getBroadcast(
                activity,
                0,
                new Intent(ACTION_USB_PERMISSION),
                0
        );

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        // Only permission results and detaches come through here; attached accessories are picked
        // up in onResume.
        activity.registerReceiver(usbReceiver, filter);
    }

    @Override
    public void handleActivityOnDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is swallowed here.
        try {
            AppDelegate.getInstance().getActivity().unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException e) {
            //ignore
        }
    }

    @Override
    public void handleActivityOnPause() {
        // Pausing releases the accessory; onResume reopens it.
        closeAccessory("onPause()");
    }

    @Override
    public void handleActivityOnResume() {
        UsbAccessory accessory = null;
        // getAccessoryList returns null when nothing is attached; only the first accessory is
        // used.
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories != null && accessories.length > 0) {
            accessory = accessories[0];
        }

        if (accessory != null) {
            // With permission the accessory opens at once. Without it, opening depends on how
            // usbReceiver handles the permission broadcast.
            if (usbManager.hasPermission(accessory)) {
                openAccessory(accessory, "onResume()");
            } else {
                requestAccessoryPermission(accessory);
            }
        }
    }

    @Override
    public void handleStartCalreren() {
        // A start that comes before the accessory is open writes nothing. The flag stays false, so
        // a later call to the public writePlayerIdToCard can still write.
        writePlayerIdToCard();
    }

    @Override
    public void handlePauseCalreren() {
        resetWriteState();
    }

    @Override
    public void handleResetCalreren() {
        resetWriteState();
    }

    /**
     * Clearing the flag on logout lets the next start write the id of the account that logs in
     * next.
     */
    public void onLoggedOut() {
        resetWriteState();
        JGOReport.getReport().logInfo(JGOReportEventType.GT_USB_DIS, "logged out");
    }

    /**
     * A null accessory is ignored, so no request is made.
     */
    private void requestAccessoryPermission(UsbAccessory accessory) {
        if (accessory != null) {
            // Locked on the receiver, which clears the flag when the answer arrives, so at most
            // one request is pending.
            synchronized (usbReceiver) {
                if (!permissionRequested) {
                    usbManager.requestPermission(accessory, permissionIntent);
                    permissionRequested = true;
                }
            }
        }
    }

    private void resetWriteState() {
        playerIdWritten = false;
    }

    /**
     * Synchronized on this, the same monitor as openAccessory and closeAccessory, so the stream
     * cannot be dropped or replaced during a write. The nested permission request then takes
     * usbReceiver's monitor while this one is held.
     */
    public synchronized void writePlayerIdToCard() {

        // Nothing is written without an open accessory.
        if (accessory == null || accessoryDescriptor == null) {
            return;
        }

        // Writes at most once until resetWriteState clears the flag.
        if (playerIdWritten) {
            return;
        }

        // Permission is checked again here because it can be withdrawn after the accessory was
        // opened. In that case a new request is made instead of a write.
        if (usbManager.hasPermission(accessory)) {
            if (outputStream != null) {
                String playerId = BoxEnvironment.getInstance().getStringValue("accountnumber");
                // A null or empty account number returns before anything is written, and the flag
                // stays false.
                if (!StringUtils.isNotEmpty(playerId)) {
                    return; // nothing to write
                }

                // Unknown property codes get the raw player id
                String pattern;
                // jack and grkt put the id, passed through padWithZeros to 9, between a fixed
                // prefix and a trailing '?'.
                switch (propertyManager.getActiveProperty().getPropertyCode()) {
                    case "jack":
                        pattern = "%4001" + StringUtils.padWithZeros(playerId, 9) + "?";
                        break;
                    case "grkt":
                        pattern = "%901" + StringUtils.padWithZeros(playerId, 9) + "?";
                        break;
                    default:
                        pattern = playerId;
                        break;
                }

                // On IOException the flag stays false, so the next start tries again.
                try {
                    // getBytes() with no argument encodes using the platform default charset.
                    outputStream.write(pattern.getBytes());
                    outputStream.flush();
                    // The flag is set after flush, so a write that throws part way leaves it
                    // false.
                    playerIdWritten = true;
                    JGOReport.getReport().logInfo(
                            JGOReportEventType.GT_USB_CON,
                            "written playerID to card successfully"
                    );
                } catch (IOException e) {
                    //ignore
                }
            }
        } else {
            requestAccessoryPermission(accessory);
        }
    }

    /**
     * Keeps an accessory that is already open, so a second attach or resume does not replace it.
     */
    public synchronized void openAccessory(final UsbAccessory accessory, String reason) {
        // Both fields being non-null means an accessory is open. Keeping it avoids opening a
        // second descriptor over the first.
        if (accessoryDescriptor != null && this.accessory != null) {
            return;
        }

        try {
            // Returns null when the accessory cannot be opened; fields then stay unchanged.
            accessoryDescriptor = usbManager.openAccessory(accessory);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(e);
        }

        // accessory is set only with an open descriptor, so both fields are non-null together.
        if (accessoryDescriptor != null) {
            this.accessory = accessory;
            FileDescriptor fd = accessoryDescriptor.getFileDescriptor();
            // The stream writes through the descriptor's file descriptor. closeAccessory closes
            // that descriptor and then drops the stream reference.
            outputStream = new FileOutputStream(fd);
        }
    }

    /**
     * True only while closeAccessory runs. Because that method is synchronized, only a nested call
     * on the same thread can see it set, and such a call returns early.
     */
    private boolean closing = false;

    synchronized final void closeAccessory(String reason) {
        // Runs before the guard, so every call clears the written flag.
        resetWriteState();

        if (closing) {
            return;
        }

        closing = true;
        try {
            if (accessoryDescriptor != null) {
                accessoryDescriptor.close();
            }
        } catch (IOException e) {
            ErrorReporter.reportError(e);
        } finally {
            // Cleared even when close fails, so a later openAccessory can start afresh.
            outputStream = null;
            accessoryDescriptor = null;
            this.accessory = null;
            closing = false;
        }
    }

    /**
     * Non-null only between a successful openAccessory and the next closeAccessory.
     */
    UsbAccessory accessory;
    /**
     * Guarded by the usbReceiver monitor, not by this object's.
     */
    boolean permissionRequested;
    private UsbManager usbManager;
    private PendingIntent permissionIntent;
    /**
     * Set together with accessory in openAccessory and cleared in closeAccessory's finally block.
     */
    private ParcelFileDescriptor accessoryDescriptor;
    private FileOutputStream outputStream;
}
