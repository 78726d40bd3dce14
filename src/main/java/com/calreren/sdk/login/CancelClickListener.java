/*
 * Cancel handler for the login dialog; it changes no state and sends nothing, so the dialog simply
 * closes.
 */
package com.calreren.sdk.login;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final PreviewLoginManager manager;

    CancelClickListener(PreviewLoginManager manager) {
        this.manager = manager;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
