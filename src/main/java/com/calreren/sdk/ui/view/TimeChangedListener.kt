/*
 * Copies the hour and minute from the time picker into JGODateTimePicker's calendar as the user
 * changes them.
 */
package com.calreren.sdk.ui.view

import android.widget.TimePicker
import java.util.Calendar

/**
 * Writes the time the user picks into the picker's calendar.
 */
internal class TimeChangedListener(private val picker: JGODateTimePicker) : TimePicker.OnTimeChangedListener {
    override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
        // Only hour of day and minute are set; the date, seconds and milliseconds in the calendar
        // stay as they were.
        picker.mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        picker.mCalendar.set(Calendar.MINUTE, minute)
    }
}
