/*
 * Broadcast receiver that drives a UsbPlayerIdWriter from USB accessory events. A permission
 * result opens the accessory if permission was granted, then clears the writer's
 * permissionRequested flag. An attach event opens the reported accessory. A detach event closes
 * the connection only when it matches the writer's current accessory.
 */
package com.calreren.sdk.infra.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

class UsbBroadcastReceiver extends BroadcastReceiver {

    final UsbPlayerIdWriter manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (UsbPlayerIdWriter.ACTION_USB_PERMISSION.equals(action)) {
            // Locks on this receiver, so permission results are handled one at a time.
            synchronized (this) {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    manager.openAccessory(accessory, "permission_granted");
                }
                // Cleared on both grant and denial, so the pending request ends either way.
                manager.permissionRequested = false;
            }
        } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
            UsbAccessory accessory = (UsbAccessory) intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
            manager.openAccessory(accessory, "receiver_attached");
        } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
            UsbAccessory accessory = (UsbAccessory) intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
            // Detach events for any other accessory, or with no accessory extra, are ignored.
            if (accessory != null && accessory.equals(manager.accessory)) {
                manager.closeAccessory("detached()");
            }
        }
    }

    UsbBroadcastReceiver(UsbPlayerIdWriter manager) {
        super();
        this.manager = manager;
    }
}
