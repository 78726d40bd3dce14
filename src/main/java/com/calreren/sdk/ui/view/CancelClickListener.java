/*
 * Click handler that tells the dialog's listener the pick was cancelled, then dismisses the
 * dialog.
 */
package com.calreren.sdk.ui.view;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final ListPickerDialog owner;

    @Override
    public final void onClick(View view) {
        // The listener hears onCancel before the dialog closes.
        ListPickerDialog.getListener(owner).onCancel();
        owner.dismiss();
    }

    CancelClickListener(ListPickerDialog owner) {
        super();
        this.owner = owner;
    }
}
