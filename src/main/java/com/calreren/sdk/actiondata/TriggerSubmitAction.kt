/*
 * Presses the form-submit box named by the action's first parameter, but only if that box is still
 * live and has a press handler.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.FormSubmitBox

class TriggerSubmitAction(private val params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        val box = triggerBox
        // The action completes before the press event is sent, so it is already complete when
        // onButtonPress runs.
        context.actionQueue.complete(this)
        if (box != null && !box.isDestroyed && box is FormSubmitBox && box.pressHandler != null) {
            context.boxEvents.onButtonPress(box)
        }
    }

    override val typeName: String get() = "TRIGGER_SUBMIT>$triggerBox"

    override fun equals(other: Any?): Boolean {
        return other is TriggerSubmitAction && params == other.params && super.equals(other)
    }

    /**
     * Read again from token 1 on each access, so a dynamic expression is evaluated anew each time.
     */
    val triggerBox: JGOBox? get() = params.getBoxAt(0)
}
