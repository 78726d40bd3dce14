/*
 * When the dialog button is pressed, this listener reads the EditText's text and passes it to the
 * owner's submitRequest. The box, action data and context sent along with it come from the
 * PinDialogArgs parent.
 */
package com.calreren.sdk.box;

import android.content.DialogInterface;
import android.widget.EditText;

final class SubmitDialogClickListener
implements DialogInterface.OnClickListener {
    final PinDialogArgs parent;
    final EditText input;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The text is read at click time, so the value typed when the button was pressed is what
        // gets submitted.
        this.parent.owner.submitRequest(this.parent.sbBox, this.input.getText().toString(), this.parent.submitActionData, this.parent.context);
    }

    SubmitDialogClickListener(PinDialogArgs parent, EditText input) {
        this.parent = parent;
        this.input = input;
    }
}
