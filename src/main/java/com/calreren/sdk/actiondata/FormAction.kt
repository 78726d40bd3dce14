/*
 * Handles form actions, picking the behaviour from actionType: it submits the box's form, shows a
 * spinner message, or queues a message or a timed-toast dialog. Parameters are positional: 0 is
 * the form name or text, 1 is a timeout in seconds and 2 is a message. Other action types do
 * nothing, and every path completes the action right after the `when` block.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.FormSubmitBox
import com.calreren.sdk.loading.DialogRequest

@Suppress("unused")
internal class FormAction(private val params: ADParameters) : ActionData(params) {
    companion object {
        private val TAG = FormAction::class.java.simpleName
    }

    var formName: String? = params.getStringAt(0)

    val message: String? get() = params.getStringAt(2)
    val timeoutMillis: Int
        get() {
            // NaN is the default when the parameter is missing and gives -1, meaning no timeout.
            // For example, 2.5 seconds becomes 2500 ms, and fractions of a millisecond are dropped
            // by toInt.
            val timeout = params.getDouble(1, Double.NaN)
            return if (!timeout.isNaN()) {
                (timeout * 1000).toInt()
            } else {
                -1
            }
        }

    private fun sendMessage(context: ActionContext) {
        val name = formName
        // Nothing is queued when the name is null or empty.
        if (!name.isNullOrEmpty()) {
            val message = message
            val timeout = timeoutMillis
            // A positive timeout shows the name as a timed toast and ignores the message. A zero
            // or negative timeout shows a message dialog with both name and message.
            if (timeout > 0) {
                context.dialogs.enqueue(DialogRequest.TimedToast(name, timeout))
            } else {
                context.dialogs.enqueue(DialogRequest.Message(name, message))
            }
        }
    }

    private fun submitForm(context: ActionContext) {
        val b = box
        // Only a FormSubmitBox carries a form id. Any other box, or an id the environment has no
        // form for, submits nothing.
        if (b is FormSubmitBox) {
            val form = context.environment.getForm(b.getFormId())
            if (form != null) {
                form.submit(b, context)
            }
        }
    }

    override fun execute(context: ActionContext) {
        when (actionType) {
            JGOActionType.AT_SUBMIT_FORM -> submitForm(context)
            JGOActionType.AT_SHOW_SPINNER -> context.loading.setFetchMessage(formName)
            JGOActionType.AT_SHOW_MESSAGE, JGOActionType.AT_SHOW_ERROR_MESSAGE -> sendMessage(
                context
            )
            else -> {}
        }
        context.actionQueue.complete(this)
    }

    /**
     * Null parts print as the text "null", for example FORM>name>-1>null.
     */
    override val typeName: String get() = "FORM>" + formName + ">" + timeoutMillis + ">" + message

    override fun equals(other: Any?): Boolean {
        return other is FormAction &&
                params == other.params &&
                super.equals(other)
    }
}
