/*
 * Shared stateless dialog click listener that ignores every click, whichever button was pressed.
 */
package com.calreren.sdk.ui.activity;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
