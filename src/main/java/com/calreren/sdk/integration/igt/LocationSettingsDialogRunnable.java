/*
 * Shows an alert dialog with the given message. Its View Settings button opens location settings
 * through LocationSettingsClickListener, and its Cancel button has no listener, so it only
 * dismisses the dialog.
 */
package com.calreren.sdk.integration.igt;

import androidx.appcompat.app.AlertDialog;

import com.calreren.sdk.ui.activity.JGOMainActivity;

final class LocationSettingsDialogRunnable implements Runnable {
    final String message;
    final JGOMainActivity activity;

    LocationSettingsDialogRunnable(JGOMainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * Builds a new dialog on every run. It needs a thread with a Looper, normally the UI thread.
     */
    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(this.message);
        builder.setPositiveButton("View Settings", new LocationSettingsClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

}
