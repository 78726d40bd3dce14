/*
 * A dialog click listener that ignores every click. It keeps no state, so the one shared instance
 * can be reused by any dialog.
 */
package com.calreren.sdk.box;

import android.content.DialogInterface;

final class NoOpDialogClickListener
implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener instance = new NoOpDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
