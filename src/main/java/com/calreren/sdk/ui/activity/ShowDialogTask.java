/*
 * Binds an activity and a dialog request so that DialogPresenter.showDialog can run later as a
 * posted runnable, for example on the UI thread.
 */
package com.calreren.sdk.ui.activity;

import android.app.Activity;
import com.calreren.sdk.loading.DialogRequest;

/**
 * Runnable that shows a dialog request over the owner's activity when it is posted.
 */
final class ShowDialogTask implements Runnable {
    final Activity activity;
    final DialogRequest request;

    @Override
    public final void run() {
        DialogPresenter.INSTANCE.showDialog(this.request, this.activity);
    }

    ShowDialogTask(Activity activity, DialogRequest request) {
        this.activity = activity;
        this.request = request;
    }
}
