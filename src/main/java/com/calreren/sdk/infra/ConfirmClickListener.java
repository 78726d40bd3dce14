/*
 * Dialog button handler that, whichever button fired it, calls ActionQueue.runConfirmedAction with
 * the outer queue, primary data and optional secondary data held in a DialogCallbackState.
 */
package com.calreren.sdk.infra;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final DialogCallbackState callbackState;

    public final void onClick(DialogInterface d, int i) {
        ActionQueue.runConfirmedAction(callbackState.outer, callbackState.primaryData, callbackState.optionalSecondaryData);
    }

    ConfirmClickListener(DialogCallbackState p1) {
        callbackState = p1;
    }
}
