/*
 * Shows the "Share to" dialog that lists the manager's share options. It passes the tapped row,
 * with the action being shared, to ShareDialogListener, and it runs on the UI thread because
 * share() posts it there.
 */
package com.calreren.sdk.share;

import android.app.AlertDialog;

import com.calreren.sdk.actiondata.ShareAction;

class ShareChooser implements Runnable {

  final ShareManager manager;
  final ShareAction data;

  ShareChooser(ShareManager manager, ShareAction shareAction) {
    this.manager = manager;
    this.data = shareAction;
  }

  @Override public void run() {
    new AlertDialog.Builder(manager.appContext.getActivity()).setTitle("Share to")
        .setAdapter(
            manager.createOptionsAdapter(),
            new ShareDialogListener(this)
        )
        .show();
  }
}
