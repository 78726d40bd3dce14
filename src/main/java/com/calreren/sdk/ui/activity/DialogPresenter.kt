/*
 * Turns each DialogRequest variant into the matching Android dialog or toast and shows it over the
 * given activity, wiring button clicks and cancels to the request's listeners. ShowDialogTask
 * calls it when it is posted, so the dialogs are built wherever that runnable runs.
 */
package com.calreren.sdk.ui.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.calreren.sdk.loading.DialogRequest
import com.calreren.sdk.ui.view.DateTimePickerDialog
import com.calreren.sdk.ui.view.ListPickerDialog
import java.util.Calendar

/**
 * Shows each kind of dialog request over the given activity.
 */
object DialogPresenter {
    /**
     * Tick interval in milliseconds that is handed to ToastCountDownTimer.
     */
    private const val TOAST_TICK_MS = 1000L

    fun showDialog(request: DialogRequest, activity: Activity?) {
        // A request that arrives while no activity is shown is dropped.
        if (activity == null || activity.isFinishing) {
            return
        }
        // Message falls back to the platform OK text when it has no button text. PushMessage
        // queues navigation on OK and does nothing on cancel. Toast defaults to the short length
        // when no duration is given.
        when (request) {
            is DialogRequest.Message -> AlertDialog.Builder(activity)
                .setMessage(request.msg)
                .setPositiveButton(request.btnText ?: activity.getString(android.R.string.ok), EmptyClickListener.INSTANCE)
                .show()
            is DialogRequest.PushMessage -> AlertDialog.Builder(activity)
                .setMessage(request.msg)
                .setPositiveButton(android.R.string.ok, PushMessageOpenListener(request))
                .setNegativeButton(android.R.string.cancel, NoOpClickListener.INSTANCE)
                .show()
            is DialogRequest.Toast -> Toast.makeText(activity, request.msg, request.duration ?: Toast.LENGTH_SHORT).show()
            is DialogRequest.TimedToast -> {
                val duration = request.timeoutMillis
                val toast = Toast.makeText(activity, request.msg, Toast.LENGTH_SHORT)
                // A timed toast is shown again each second until its timeout (ms) ends.
                ToastCountDownTimer(toast, duration, duration.toLong(), TOAST_TICK_MS).start()
            }
            is DialogRequest.ListPicker ->
                ListPickerDialog(activity, request.initialIndex, request.items, request.listener).apply {
                    // A back press or outside touch that cancels the dialog is reported to the
                    // request's listener.
                    setOnCancelListener { request.listener.onCancel() }
                }.show()
            is DialogRequest.DatePicker -> {
                // With no selected date, the picker opens on the current date.
                val calendar = calendarOf(request.selectedDate)
                // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
                DatePickerDialog(
                    activity, DateSetListener(request),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                ).apply {
                    request.title?.let { setTitle(it) }
                    setOnCancelListener(DialogCancelListener(request))
                }.show()
            }
            is DialogRequest.TimePicker -> {
                val calendar = calendarOf(request.selectedDate)
                // The false flag makes the picker show a 12-hour clock with AM/PM.
                TimePickerDialog(
                    activity, TimeSetListener(request),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false
                ).apply {
                    request.title?.let { setTitle(it) }
                    setOnCancelListener(ProgressCancelListener(request))
                }.show()
            }
            is DialogRequest.DateTimePicker ->
                DateTimePickerDialog(activity, request.selectedDate, request.title, request.listener).apply {
                    setOnCancelListener { request.listener.onCancel() }
                }.show()
        }
    }

    /**
     * Starts from the current time and replaces it only when a date is given.
     */
    private fun calendarOf(date: java.util.Date?): Calendar =
        Calendar.getInstance().apply { if (date != null) time = date }
}
