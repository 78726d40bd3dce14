/*
 * Navigates back one scene. It pops the current scene and, only if the scene beneath it has a
 * primary value, clears variables, deactivates scene timers and enqueues a root-scene replacement
 * using the reversed transition. In every other case the action is simply completed.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.refresh.SceneTimerManager

internal class JGONavigateBack(
    box: JGOBox?,
    causeType: JGOCauseType
) : ActionData(box, JGOActionType.AT_NAVIGATE_BACK, causeType) {
    constructor(parameters: ADParameters) :
            this(parameters.box, parameters.causeType)

    override fun execute(context: ActionContext) {
        // When tryNavigateBack returns true it has already completed this action, so completing it
        // here only on false avoids completing it twice.
        if (!tryNavigateBack(context)) {
            context.actionQueue.complete(this)
        }
    }

    private fun tryNavigateBack(context: ActionContext): Boolean {
        val appDelegate = context.appDelegate
        // Without an activity nothing is popped, and the stack stays as it was.
        if (!appDelegate.hasActivity()) {
            return false
        }

        val stack = context.sceneStack
        val popped = stack.pop()
        val top = stack.peekTop()
        // With no target scene or no value in it, navigation is abandoned, the popped scene goes
        // back on the stack and the caller completes the action.
        if (top == null || top.primaryValue == null) {
            stack.navigate(popped)
            return false
        }
        context.variables.clearVariables()
        SceneTimerManager.instance.deactivate()
        val action = NavigationAction(
            JGOActionType.AT_REPLACE_ROOT_SCENE,
            this.causeType,
            popped,
            top,
            popped?.transition?.reverse() ?: JGOTransition.TT_NONE,
            this.box
        )
        val q = context.actionQueue
        // This action is completed before the throttle is reset and the replacement is enqueued,
        // so the replacement follows a finished action.
        q.complete(this)
        q.resetThrottle()
        q.enqueue(action)
        return true
    }
}
