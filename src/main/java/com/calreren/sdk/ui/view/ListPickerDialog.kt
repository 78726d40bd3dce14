/*
 * Modal dialog that shows a list of strings in a spinner and reports the user's choice through
 * ListPickerListener. The spinner, its adapter and the OK and Cancel buttons are all wired in
 * onCreate, so nothing is shown or reported before the dialog is created.
 */
package com.calreren.sdk.ui.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import com.calreren.sdk.R

class ListPickerDialog(private val mContext: Context, private val initialPosition: Int,
                       private val mSelections: List<String>,
                       private val mListPickerListener: ListPickerListener) : Dialog(mContext) {

  interface ListPickerListener {
    fun onItemSelected(position: Int)

    fun onCancel()
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.jgo_spinner_dialog)

    val spinner = findViewById<View>(R.id.jgo_dialog_spinner) as Spinner

    val adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, mSelections)
    spinner.adapter = adapter

    // An out-of-range or negative position is ignored, and the spinner keeps its default first
    // item.
    if (initialPosition >= 0 && initialPosition < mSelections.size) {
      spinner.setSelection(initialPosition)
    }

    // Reports whatever the spinner shows at tap time, which may differ from initialPosition.
    findViewById<Button>(R.id.jgo_dialog_spinner_ok)!!.setOnClickListener {
      mListPickerListener.onItemSelected(spinner.selectedItemPosition)
      dismiss()
    }
    // Only this button calls onCancel in this class; it closes the dialog after the listener
    // returns.
    findViewById<Button>(R.id.jgo_dialog_spinner_cancel)!!.setOnClickListener {
      mListPickerListener.onCancel()
      dismiss()
    }
  }
}
