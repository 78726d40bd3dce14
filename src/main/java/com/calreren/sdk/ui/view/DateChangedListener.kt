/*
 * Copies each date change from the DatePicker widget into the JGODateTimePicker's calendar as it
 * happens.
 */
package com.calreren.sdk.ui.view

import android.widget.DatePicker

/**
 * Writes the date the user picks into the picker's calendar.
 */
internal class DateChangedListener(private val picker: JGODateTimePicker) : DatePicker.OnDateChangedListener {
    override fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear is zero-based, as Calendar expects. set(year, month, day) leaves the
        // time-of-day fields as they were.
        picker.mCalendar.set(year, monthOfYear, dayOfMonth)
    }
}
