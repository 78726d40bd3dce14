/*
 * Supplies the view for DefaultBox through BaseBoxViewFactory, as an editable text field built
 * fresh for each call.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.view.Gravity
import com.calreren.sdk.box.DefaultBox

/**
 * Renders boxes as multi-line, top-aligned FormEditText views.
 */
object LabelViewFactory : BaseBoxViewFactory<DefaultBox>() {
  override fun createView(context: Context): FormEditText {
    return FormEditText(context).apply {
      // Turning off single-line mode lets text wrap and grow over several lines, and TOP gravity
      // keeps the first line at the top when the field is taller than its text.
      setSingleLine(false)
      gravity = Gravity.TOP
    }
  }
}
