/*
 * Supplies the form field bindings with a FormEditText restricted to a single line of input.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import com.calreren.sdk.box.EditTextBox

internal object SingleLineTextBoxFactory : BaseBoxViewFactory<EditTextBox>() {
    override fun createView(context: Context): FormEditText {
        return FormEditText(context).apply { setSingleLine() }
    }
}
