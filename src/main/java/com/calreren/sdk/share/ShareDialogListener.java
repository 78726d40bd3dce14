/*
 * Sends a tap in the share chooser to the matching ShareManager channel.
 */
package com.calreren.sdk.share;

import android.content.DialogInterface;

class ShareDialogListener implements DialogInterface.OnClickListener {

  final ShareChooser parent;

  ShareDialogListener(ShareChooser parent) {
    this.parent = parent;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    // Indexes follow the order of ShareManager's shareOptions: 0 Facebook, 1 Twitter, 2 Email, 3
    // SMS. Index 4, Cancel, falls to the else and only completes the action.
    if (which == 0) {
      parent.manager.shareFacebook(parent.data);
    } else if (which == 1) {
      parent.manager.shareTwitter(parent.data);
    } else if (which == 2) {
      parent.manager.shareEmail(parent.data);
    } else if (which == 3) {
      parent.manager.shareSms(parent.data);
    } else {
      parent.manager.completion.complete(parent.data);
    }
  }
}
