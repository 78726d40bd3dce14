/*
 * Shared stateless dialog click listener whose handler does nothing for any button.
 */
package com.calreren.sdk.ui.activity;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
