/*
 * Dialog button handler that does nothing. The shared INSTANCE can be passed wherever a listener
 * is required but no action is wanted.
 */
package com.calreren.sdk.infra;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    public final void onClick(DialogInterface dialogInterface, int i) {
    }

}
