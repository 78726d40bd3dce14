/*
 * A Runnable that, when run, builds an intent for the scanner activity from the action context's
 * application and starts it through the app delegate for a result.
 */
package com.calreren.sdk.actiondata;

import android.content.Intent;

import com.calreren.sdk.ui.activity.JGOMainActivity;
import com.calreren.sdk.ui.activity.JGOScannerActivity;

final class ScannerLaunchTask implements Runnable {
    final ActionContext context;

    @Override
    public final void run() {
        Intent intent = new Intent(context.getAppContext().getApplication(), JGOScannerActivity.class);
        // The QR-scan request code is what lets the returning result be told apart from other
        // activity results.
        context.getAppDelegate().startActivityForResult(intent, JGOMainActivity.REQUEST_CODE_QR_SCAN);
    }

    ScannerLaunchTask(ActionContext context) {
        this.context = context;
    }
}
