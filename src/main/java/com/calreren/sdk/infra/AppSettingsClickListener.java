/*
 * Dialog button handler that opens the system application-details settings screen for the host
 * app's own package, whichever button fired it.
 */
package com.calreren.sdk.infra;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.calreren.sdk.ui.activity.JGOMainActivity;

public final class AppSettingsClickListener implements DialogInterface.OnClickListener {

    final JGOMainActivity activity;

    public final void onClick(DialogInterface d, int i) {
        // The package URI built from getPackageName points the settings screen at this app.
        // NEW_TASK with CLEAR_TASK starts it in a fresh task and clears any activities already in
        // that task.
        activity.startActivity(
                (new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS))
                        .setData(Uri.fromParts(
                                "package",
                                activity.getPackageName(),
                                null
                        ))
                        .addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
        );
    }

    public AppSettingsClickListener(JGOMainActivity activity) {
        this.activity = activity;
    }
}
