/*
 * Shows a modal, title-less dialog with an optional heading and a date-time picker that starts at
 * initialDate. OK passes the picker's year, month and day, plus its hour-of-day and minute fields,
 * to the listener. Cancel calls onCancel. Either button then dismisses the dialog.
 */
package com.calreren.sdk.ui.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.calreren.sdk.R
import java.util.Calendar
import com.calreren.sdk.util.StringUtils
import java.util.Date

class DateTimePickerDialog(context: Context, initialDate: Date?, title: String?, listener: DateTimeListener) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.jgo_datetime_picker_dialog)

        val titleView = findViewById<TextView>(R.id.jgo_datetime_dialog_title)!!
        // A null or empty title hides the heading instead of leaving a blank line above the
        // picker.
        if (StringUtils.isNotEmpty(title)) {
            titleView.text = title
        } else {
            titleView.visibility = View.GONE

        }
        val picker = findViewById<JGODateTimePicker>(R.id.jgo_datetime_dialog_picker)!!
        picker.setInitialDate(initialDate)
        findViewById<View>(R.id.jgo_datetime_dialog_ok_btn)!!.setOnClickListener {
            // The values are read when OK is pressed, so they reflect whatever the user last set
            // in the picker.
            listener.onDateTimeSet(
                    picker.datePicker.year,
                    picker.datePicker.month,
                    picker.datePicker.dayOfMonth,
                    picker.getCalendarField(Calendar.HOUR_OF_DAY),
                    picker.getCalendarField(Calendar.MINUTE)
            )
            dismiss()
        }
        findViewById<View>(R.id.jgo_datetime_dialog_cancel_btn)!!.setOnClickListener {
            listener.onCancel()
            dismiss()
        }
    }

    /**
     * Each button press calls exactly one of these methods. Closing the dialog another way, such
     * as with the back key, calls neither.
     */
    interface DateTimeListener {
        fun onDateTimeSet(year: Int, month: Int, day: Int, hour: Int, minute: Int)
        fun onCancel()
    }
}
