/*
 * Handles the OK button of a push message dialog. It gets the shared action queue, clears its
 * throttle and enqueues the navigation data carried by the push message request.
 */
package com.calreren.sdk.ui.activity;

import android.content.DialogInterface;
import com.calreren.sdk.infra.ActionQueue;
import com.calreren.sdk.loading.DialogRequest;

/**
 * On click, queues navigation to the push message's target.
 */
final class PushMessageOpenListener implements DialogInterface.OnClickListener {
    /**
     * Typed as DialogRequest, but only a PushMessage request works when the button is clicked.
     */
    final DialogRequest target;

    PushMessageOpenListener(DialogRequest dialogRequest) {
        this.target = dialogRequest;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActionQueue instance = ActionQueue.Companion.getInstance();
        // The throttle is reset first so a navigation requested by the user is not dropped by rate
        // limiting.
        instance.resetThrottle();
        // The target must be a PushMessage request, or the cast throws ClassCastException.
        instance.enqueue(((DialogRequest.PushMessage) this.target).getNavData());
    }
}
