/*
 * Defines the closed set of dialog and toast requests that can be posted for display. Each variant
 * carries its text, and the pickers also carry the callbacks or listener that receive the user's
 * choice or cancellation. Because the type is sealed, code that handles a request can match every
 * variant exhaustively.
 */
package com.calreren.sdk.loading

import com.calreren.sdk.actiondata.NavigationAction
import com.calreren.sdk.ui.view.DateTimePickerDialog.DateTimeListener
import com.calreren.sdk.ui.view.ListPickerDialog.ListPickerListener
import java.util.Date

sealed class DialogRequest {
    data class Message(val msg: String?, val btnText: String? = null): DialogRequest()
    /**
     * This variant is internal, so only code in this module can create it; it pairs the message
     * text with a NavigationAction.
     */
    internal data class PushMessage(val msg: String, val navData: NavigationAction): DialogRequest()
    data class Toast(val msg: String, val duration: Int? = null): DialogRequest()
    data class TimedToast(val msg: String, val timeoutMillis: Int): DialogRequest()
    data class ListPicker(
        val items: List<String>,
        val initialIndex: Int,
        val title: String?,
        val listener: ListPickerListener
    ): DialogRequest()
    data class DatePicker(
        val title: String?,
        val selectedDate: Date?,
        val onDateSet: (Int, Int, Int)->Unit,
        val onCancel: ()->Unit
    ): DialogRequest()
    data class TimePicker(
        val title: String?,
        val selectedDate: Date?,
        val onTimeSet: (Int, Int)->Unit,
        val onCancel: ()->Unit
    ): DialogRequest()

    data class DateTimePicker(
        val title: String?,
        val selectedDate: Date?,
        val listener: DateTimeListener
    ): DialogRequest()
}
