/*
 * Turns gestures and events on boxes into queued actions. Each handler asks ActionFactory to build
 * an action from the box's handler data and a cause type, logs the action type through JGOReport,
 * and passes the action with its source box to ActionQueue.enqueueWithConfirmation. A null from
 * the factory means nothing is queued, and only a button press logs an error in that case. The
 * shared instance comes from ServiceContainer, so the container must be set up before getInstance
 * is called.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.actiondata.ActionFactory
import com.calreren.sdk.actiondata.JGOCauseType.CT_BUTTON_PRESS
import com.calreren.sdk.actiondata.JGOCauseType.CT_PULL_TO_REFRESH
import com.calreren.sdk.actiondata.JGOCauseType.CT_SHAKE
import com.calreren.sdk.actiondata.JGOCauseType.CT_SWIPE_LEFT
import com.calreren.sdk.actiondata.JGOCauseType.CT_SWIPE_RIGHT
import com.calreren.sdk.actiondata.JGOCauseType.CT_TIMER_FIRED
import com.calreren.sdk.box.PullBox
import com.calreren.sdk.box.ShakeBox
import com.calreren.sdk.box.HardwareButtonBox
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.SwipeBox
import com.calreren.sdk.box.TimerBox
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType

class Actions internal constructor(
    private val actionQueue: ActionQueue,
    private val report: JGOReport,
    private val actionParser: ActionFactory
) {
    companion object {
        /**
         * Returns the shared instance held by the ServiceContainer.
         */
        @JvmStatic
        fun getInstance(): Actions = ServiceContainer.container.boxEventActions
    }

    /**
     * A press can carry a second action built from secondaryPressHandler, which is passed along as
     * the release action. The press action is required, but the release action may be null.
     */
    fun onButtonPress(sourceBox: JGOBox) {
        val pressHandler = sourceBox.pressHandler
        val pressAction = actionParser.create(sourceBox, pressHandler,
            CT_BUTTON_PRESS)

        if (pressAction == null) {
            // Only the first entry of the handler list is named in the error, so a list that
            // starts with an unknown type reports that type. A null or empty list gets the
            // no-handler message.
            val message = if (pressHandler == null || pressHandler.isEmpty()) {
                "No press handler assigned to pressable box"
            } else {
                "Unsupported press handler: ${pressHandler[0]}"
            }
            report.logError(JGOReportEventType.ERROR, message)
            return
        }

        report.logInfo(JGOReportEventType.BUTTON_PRESS, "button press: ${pressAction.actionType}")
        
        // The factory is called a second time with the same cause type, after the press has been
        // logged.
        val releaseAction =
            actionParser.create(sourceBox, sourceBox.secondaryPressHandler, CT_BUTTON_PRESS)

        actionQueue.enqueueWithConfirmation(pressAction, releaseAction, sourceBox)
    }

    /**
     * Unlike a button press, a null action here is dropped without logging, and no release action
     * is queued. The same holds for every handler below.
     */
    fun onSwipeRight(swipeBox: SwipeBox) {
        val swipeAction = actionParser.create(swipeBox,
            swipeBox.getSwipeRightActions(), CT_SWIPE_RIGHT)
        if (swipeAction != null) {
            report.logInfo(JGOReportEventType.SWIPE_RIGHT, "swipe_right: ${swipeAction.actionType}")

            actionQueue.enqueueWithConfirmation(swipeAction, null, swipeBox)
        }
    }

    fun onPull(pullBox: PullBox) {
        val pullAction = actionParser.create(pullBox,
            pullBox.actionHandler, CT_PULL_TO_REFRESH)
        if (pullAction != null) {
            report.logInfo(JGOReportEventType.PULL, "pull: ${pullAction.actionType}")

            actionQueue.enqueueWithConfirmation(pullAction, null, pullBox)
        }
    }

    fun onShake(shakeBox: ShakeBox) {
        val shakeAction = actionParser.create(shakeBox,
            shakeBox.actionHandler, CT_SHAKE)
        if (shakeAction != null) {
            report.logInfo(JGOReportEventType.SHAKE, "shake: ${shakeAction.actionType}")

            actionQueue.enqueueWithConfirmation(shakeAction, null, shakeBox)

        }
    }

    fun onBack(backBox: HardwareButtonBox) {
        val backAction = actionParser.create(backBox, backBox.actionHandler, CT_SHAKE)
        if (backAction != null) {
            report.logInfo(JGOReportEventType.SHAKE, "back: ${backAction.actionType}")

            actionQueue.enqueueWithConfirmation(backAction, null, backBox)
        }
    }

    fun onSwipeLeft(swipeBox: SwipeBox) {
        val swipeAction = actionParser.create(swipeBox,
            swipeBox.getSwipeLeftActions(), CT_SWIPE_LEFT)
        if (swipeAction != null) {
            report.logInfo(JGOReportEventType.SWIPE_LEFT, "swipe_left: ${swipeAction.actionType}")

            actionQueue.enqueueWithConfirmation(swipeAction, null, swipeBox)
        }
    }

    /**
     * The timer's doneActions are the handler data, built with the timer-fired cause.
     */
    fun onTimerFired(timerBox: TimerBox) {
        val timerAction = actionParser.create(timerBox, timerBox.doneActions,
            CT_TIMER_FIRED)
        if (timerAction != null) {
            report.logInfo(JGOReportEventType.TIMER_FIRE, "timer fire: ${timerAction.actionType}")
            actionQueue.enqueueWithConfirmation(timerAction, null, timerBox)
        }
    }
}
