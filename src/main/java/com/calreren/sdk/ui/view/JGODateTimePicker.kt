/*
 * Combines a DatePicker and a 12-hour TimePicker inside a ViewSwitcher, with two tab views whose
 * clicks switch between them. The init block inflates the outer layout into this view, then
 * inflates each picker layout on its own and adds it to the switcher, date at index 0 and time at
 * index 1. mCalendar holds the selected moment. The date and time listeners receive this picker,
 * and getCalendarField reads that calendar back. setInitialDate copies a date into the calendar
 * and pushes it to both pickers.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TimePicker
import android.widget.ViewSwitcher
import com.calreren.sdk.R
import java.util.Calendar
import java.util.Date

internal class JGODateTimePicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    internal val datePicker: DatePicker
    private val timePicker: TimePicker
    /**
     * Starts at the current time in the default time zone and locale, and is the value both
     * pickers are initialised from.
     */
    internal val mCalendar: Calendar = Calendar.getInstance()

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the layout's children become children of this view; the
        // findViewById calls below rely on that.
        inflater.inflate(R.layout.jgo_datetime_picker_layout, this, true)


        val viewSwitcher = findViewById<ViewSwitcher>(R.id.jgo_datetime_picker_layout_view_switcher)!!
        // Inflated with no parent so the view stays unattached until addView places it in the
        // switcher.
        val datePickerView = inflater.inflate(R.layout.jgo_date_picker, null) as LinearLayout
        datePicker = datePickerView.findViewById(R.id.jgo_date_picker)!!

        // init sets the starting date from mCalendar and registers the change listener in one
        // call.
        datePicker.init(
            mCalendar.get(Calendar.YEAR),
            mCalendar.get(Calendar.MONTH),
            mCalendar.get(Calendar.DAY_OF_MONTH),
            DateChangedListener(this)
        )
        // Index 0 makes the date picker the first child, which a ViewSwitcher shows by default.
        viewSwitcher.addView(datePickerView, 0)
        val timePickerView = inflater.inflate(R.layout.jgo_time_picker, null) as LinearLayout
        timePicker = timePickerView.findViewById(R.id.jgo_time_picker)!!
        // 12-hour display with AM/PM.
        timePicker.setIs24HourView(false)
        timePicker.setOnTimeChangedListener(TimeChangedListener(this))
        viewSwitcher.addView(timePickerView, 1)
        findViewById<View>(R.id.jgo_datetime_picker_layout_select_time)!!.setOnClickListener(
            SelectDateTabListener(this, viewSwitcher)
        )
        findViewById<View>(R.id.jgo_datetime_picker_layout_select_date)!!.setOnClickListener(
            SelectTimeTabListener(this, viewSwitcher)
        )
    }


    /**
     * A null date leaves both the calendar and the pickers unchanged.
     */
    fun setInitialDate(initialDate: Date?) {
// Initialize calendar with given date
        if (initialDate != null) {
            mCalendar.time = initialDate
            datePicker.updateDate(
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)
            )
            // HOUR_OF_DAY is 0 to 23 even though the picker shows 12-hour time; 15:30 gives hour
            // 15, displayed as 3:30 PM.
            val hour = mCalendar.get(Calendar.HOUR_OF_DAY)
            val minute = mCalendar.get(Calendar.MINUTE)
            // The hour and minute setters exist from API 23; older devices use the deprecated
            // currentHour and currentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.hour = hour
                timePicker.minute = minute
            } else {
                @Suppress("DEPRECATION")
                timePicker.currentHour = hour
                @Suppress("DEPRECATION")
                timePicker.currentMinute = minute
            }
        }
    }

    /**
     * field is a Calendar constant such as Calendar.YEAR; note that Calendar.MONTH is zero-based,
     * so January returns 0.
     */
    fun getCalendarField(field: Int): Int = mCalendar.get(field)
}
