/*
 * Shows a date, time or combined picker and writes the chosen value into a box property. execute
 * reads the current value from the source box, parses it into the dialog's preselected date, and
 * enqueues the dialog on the UI thread. When a pick arrives, applyPicked builds a calendar from
 * it, formats it and queues a SetLayerPropertyAction for the target box. Source and target default
 * to the action's own box, and the format defaults by picker type.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.loading.DialogRequest
import com.calreren.sdk.parsers.PathResolver
import com.calreren.sdk.util.DateUtil
import com.calreren.sdk.util.ValueConverter
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class JGOADDatePicker(private val params: ADParameters) : ActionData(params) {
    /**
     * Matched without regard to case; anything other than "date" or "time", including null, opens
     * the combined picker.
     */
    private val type = DatePickerType.parse(params.getStringAt(0))
    private val sourceBox get() = params.getBoxAt(1) ?: params.box
    private val inputType get() = params.getStringAt(2) ?: "text"
    private val defaultValue get() = params.getStringAt(3) ?: ""
    private val targetBox get() = params.getBoxAt(4) ?: params.box
    private val outputType get() = params.getStringAt(5) ?: "text"
    private val title get() = params.getStringAt(7)

    /**
     * A null or blank format at position 6 falls back to the default for the picker type, so a
     * time picker given no format uses timeFormat.
     */
    private val format get() = params.getStringAt(6).let {
        if (it == null || it.isBlank()) {
            when (type) {
                DatePickerType.DATE -> dateFormat
                DatePickerType.TIME -> timeFormat
                DatePickerType.DATE_TIME -> dateTimeFormat
            }
        } else {
            it
        }
    }

    override val typeName get() = "DATE_PICKER"

    override fun equals(other: Any?) =
        other is JGOADDatePicker &&
                params == other.params &&
                super.equals(other)

    override fun execute(context: ActionContext) {
        // inputType selects which attribute of the source box is read, and it is "text" unless
        // given.
        val value = PathResolver.resolveAttribute(
            sourceBox, inputType)
        // The existing value is parsed with the string at position 3 as its pattern. With no
        // existing value, the dialog gets a null selected date.
        val defaultDate = value?.let {
            val strValue = ValueConverter.asString(it)
            val fmt = defaultValue
            DateUtil.parse(strValue, fmt)
        }
        context.appDelegate.runOnUiThread {
            when (type) {
                // The date and time dialogs complete the action both on a pick and on cancel. The
                // combined picker instead passes this action and the context to
                // DatePickerCallback.
                DatePickerType.DATE -> context.dialogs.enqueue(
                    DialogRequest.DatePicker(
                        title = title,
                        selectedDate = defaultDate,
                        onDateSet = { year, month, day ->
                            applyPicked(
                                year = year,
                                month = month,
                                day = day,
                                hour = -1,
                                minute = -1,
                                context = context
                            )
                            context.actionQueue.complete(this)
                        },
                        onCancel = { context.actionQueue.complete(this) }
                    )
                )

                DatePickerType.TIME -> context.dialogs.enqueue(
                    DialogRequest.TimePicker(
                        title = title,
                        selectedDate = defaultDate,
                        onTimeSet = { hour, minute ->
                            applyPicked(
                                year = -1,
                                month = -1,
                                day = -1,
                                hour = hour,
                                minute = minute,
                                context = context
                            )
                            context.actionQueue.complete(this)
                        },
                        onCancel = { context.actionQueue.complete(this) }
                    )
                )

                DatePickerType.DATE_TIME -> context.dialogs.enqueue(
                    DialogRequest.DateTimePicker(
                        title = title,
                        selectedDate = defaultDate,
                        listener = DatePickerCallback(this, context)
                    )
                )
            }
        }
    }

    // Negative values mark the date or time part as not picked
    fun applyPicked(year: Int, month: Int, day: Int, hour: Int, minute: Int, context: ActionContext) {
        // The calendar starts at the current time, so any part not picked keeps its current value:
        // a time-only pick of 9 and 30 keeps today's date with hour 9 and minute 30.
        val calendar = GregorianCalendar.getInstance()
        // Only a year above zero applies the date part, and month goes straight into
        // Calendar.MONTH, which counts January as 0.
        if (year > 0) {
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, day)
        }
        if (hour >= 0) {
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
        }
        val dateString = DateUtil.format(calendar.time, format)

        // The formatted string is applied through the action queue rather than set directly on the
        // box.
        context.actionQueue.enqueue(
            SetLayerPropertyAction(params.box, targetBox, outputType, dateString)
        )
    }

    enum class DatePickerType {
        DATE_TIME,
        DATE,
        TIME;
        companion object {
            fun parse(value: String?) = when (value?.lowercase(Locale.US)) {
                "date" -> DATE
                "time" -> TIME
                else -> DATE_TIME
            }
        }
    }

    companion object {
        private val TAG: String = JGOADDatePicker::class.java.simpleName
        /**
         * These pattern strings are interpreted by DateUtil.format, not by java.text patterns.
         */
        private val dateTimeFormat = "m/d/Y H:i"
        private val dateFormat = "m/d/Y"
        private val timeFormat = "H:i"
    }
}
