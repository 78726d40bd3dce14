/*
 * Keeps a FormEditText's cached text and its bound FormFieldBox value in step with each edit. It
 * then shows the error icon, or clears it, depending on whether the new text matches the field's
 * validation patterns.
 */
package com.calreren.sdk.ui.view

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import com.calreren.sdk.box.FormFieldBox

class ErrorIconWatcher internal constructor(
    private val editText: FormEditText,
    private val errorIcon: Drawable
) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        // do nothing
    }

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
        // do nothing
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        // The cache must be set first, because matchesPatterns reads currentText and not the
        // editable.
        FormEditText.setCurrentText(editText, s.toString())
        (BoxViewBinding.boxOf(editText) as? FormFieldBox)?.let { formField ->
            formField.setCurrentValue(FormEditText.getCurrentText(editText))
        }
        editText.setError(
            error = null,
            icon = if (editText.matchesPatterns()) null else errorIcon
        )
    }
}
