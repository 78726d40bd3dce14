/*
 * Relays cancellation of a time picker dialog to the request's onCancel callback. The target must
 * be a DialogRequest.TimePicker for the cast to succeed.
 */
package com.calreren.sdk.ui.activity;

import android.content.DialogInterface;
import com.calreren.sdk.loading.DialogRequest;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final DialogRequest target;

    ProgressCancelListener(DialogRequest dialogRequest) {
        this.target = dialogRequest;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ((DialogRequest.TimePicker) this.target).getOnCancel().invoke();
    }
}
