/*
 * Dialog button handler that dismisses the dialog and then calls setEnabled(false) on the stored
 * DebugDialog's settings field.
 */
package com.calreren.sdk.infra;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final DebugDialog permissionPrompt;

    public final void onClick(DialogInterface d, int i) {
        d.dismiss();
        permissionPrompt.settings.setEnabled(false);
    }

    DismissClickListener(DebugDialog p1) {
        permissionPrompt = p1;
    }
}
