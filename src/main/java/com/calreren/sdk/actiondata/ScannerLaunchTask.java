package com.calreren.sdk.actiondata;

import android.content.Intent;

import com.calreren.sdk.ui.activity.JGOScannerActivity;

final class ScannerLaunchTask implements Runnable {
    final ActionContext context;

    @Override
    public final void run() {
        Intent intent = new Intent(context.getAppContext().getApplication(), JGOScannerActivity.class);
        // 368 is the request code for the scanner result
        context.getAppDelegate().startActivityForResult(intent, 368);
    }

    ScannerLaunchTask(ActionContext context) {
        this.context = context;
    }
}
