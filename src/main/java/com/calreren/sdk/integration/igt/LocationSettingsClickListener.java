/*
 * Handles the dialog's positive button by opening the system location settings screen from the
 * activity held by the dialog runnable.
 */
package com.calreren.sdk.integration.igt;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final LocationSettingsDialogRunnable runnable;

    LocationSettingsClickListener(LocationSettingsDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 814 is the request code the activity's onActivityResult receives for this launch.
        this.runnable.activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 814);
    }
}
