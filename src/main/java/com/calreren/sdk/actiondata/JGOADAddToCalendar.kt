/*
 * Turns an add-to-calendar action into a calendar insert request on the device. execute reads
 * every parameter by name from ADParameters. If the title or either date is missing, it shows an
 * error dialog and logs an error; otherwise it builds an ACTION_INSERT intent on the events URI.
 * If no activity handles the insert, the same intent is retried as ACTION_EDIT before a not-found
 * dialog is shown. Every path ends by completing the action in the action queue.
 */
package com.calreren.sdk.actiondata

import android.content.Intent
import android.provider.CalendarContract
import com.calreren.sdk.actiondata.JGOADAddToCalendar.Parameters.*
import com.calreren.sdk.loading.DialogRequest
import com.calreren.sdk.report.JGOReportEventType

class JGOADAddToCalendar internal constructor(
    private val params: ADParameters
) : ActionData(params) {
    override fun toString() = String.format(
        "AddToCalendar(title=%s, End=%s, end=%s)",
        params.getStringParam(TITLE), params.getStringParam(START_DATE), params.getStringParam(END_DATE)
    )

    override fun execute(context: ActionContext) {
        val title = params.getStringParam(TITLE)
        val startDate = params.getDateParam(START_DATE)
        val endDate = params.getDateParam(END_DATE)
        val isAllDay = params.getBooleanParam(IS_ALL_DAY)
        val alarm = params.getIntParam(ALARM)
        val location = params.getStringParam(LOCATION)
        val notes = params.getStringParam(NOTES)
        val url = params.getStringParam(URL)

        // A blank title counts as missing too, so a title of only spaces takes the error path just
        // like null.
        if (title == null || title.isBlank() || startDate == null || endDate == null) {
            context.dialogs.enqueue(DialogRequest.Message("Sorry, something went wrong. This " +
                    "event was not added to your calendar."))
            context.report.logError(JGOReportEventType.ERROR, "Missing parameters: " +
                    "add_to_calendar('$title', $startDate,$endDate, ...)")

            // Completing here is needed on failure as well, so the queue is not left waiting on
            // this action.
            context.actionQueue.complete(this)
        } else {
            // Dates go in as epoch milliseconds through Date.time. HAS_ALARM is true for any alarm
            // value of 0 or more, so only a negative alarm means no alarm.
            var intent = Intent(android.content.Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.time)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.time)
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, isAllDay)
                .putExtra(CalendarContract.Events.HAS_ALARM, alarm >= 0)

            // Location, URL and notes are only added when non-blank; otherwise the calendar app's
            // own defaults apply.
            if (location != null && location.isNotBlank()) {
                intent = intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
            }

            if (url != null && url.isNotBlank()) {
                intent = intent.putExtra(CalendarContract.Events.CUSTOM_APP_URI, url)
            }

            if (notes != null && notes.isNotBlank()) {
                intent = intent.putExtra(CalendarContract.Events.DESCRIPTION, notes)
            }

            val packageManager = context.appContext.application.packageManager
            when {
                intent.resolveActivity(packageManager) != null -> {
                    context.appDelegate.startActivity(intent)
                }
                (intent.setAction(android.content.Intent.ACTION_EDIT)).resolveActivity(packageManager) == null -> {
                    context.dialogs.enqueue(DialogRequest.Message("Sorry, we couldn’t find your calendar app"))
                }
                else -> context.appDelegate.startActivity(intent)
            }

            context.actionQueue.complete(this)
        }
    }

    override fun equals(other: Any?) =
        other is JGOADAddToCalendar &&
                params == other.params &&
                super.equals(other)

    /**
     * Keys that execute reads through getStringParam, getDateParam, getBooleanParam and
     * getIntParam.
     */
    enum class Parameters {
        TITLE,
        START_DATE,
        END_DATE,
        IS_ALL_DAY,
        ALARM,
        LOCATION,
        NOTES,
        URL
    }
}
