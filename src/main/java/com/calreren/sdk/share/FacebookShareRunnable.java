/*
 * Shows the Facebook share dialog for prepared link content; ShareManager posts it to the UI
 * thread.
 */
package com.calreren.sdk.share;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.calreren.sdk.actiondata.ShareAction;
import com.calreren.sdk.ui.activity.JGOMainActivity;

class FacebookShareRunnable implements Runnable {
  final ShareManager manager;
  final ShareAction data;
  final ShareLinkContent content;

  FacebookShareRunnable(ShareManager manager, ShareAction data, ShareLinkContent content) {
    this.manager = manager;
    this.data = data;
    this.content = content;
  }

  @Override public void run() {
    JGOMainActivity activity = manager.appContext.getActivity();
    // With no current activity no dialog can be shown, so the action is completed right away
    // instead of being left pending.
    if (activity == null) {
      manager.completion.complete(data);
    } else {
      ShareDialog shareDialog = new ShareDialog(activity);
      // The result comes back through the activity's Facebook callback manager, which passes it to
      // FacebookShareCallback.
      shareDialog.registerCallback(
          activity.getFbCallbackManager(), new FacebookShareCallback(this)
      );
      shareDialog.show(content);
    }

  }
}
