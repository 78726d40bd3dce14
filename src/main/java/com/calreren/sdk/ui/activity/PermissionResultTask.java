package com.calreren.sdk.ui.activity;

import com.calreren.sdk.loading.DialogRequest;

/**
 * Runnable that shows a dialog request over the owner's activity when it is posted.
 */
final class PermissionResultTask implements Runnable {
    final _1 owner;
    final DialogRequest request;

    @Override
    public final void run() {
        // The activity is looked up at run time, not at construction, so the dialog attaches to
        // the current activity.
        DialogPresenter.INSTANCE.showDialog(this.request, ActivityDelegate.getActivity(this.owner.this$0));
    }

    PermissionResultTask(_1 owner, DialogRequest request) {
        this.owner = owner;
        this.request = request;
    }
}
