/*
 * Runs a box's button-press or event handler at most once per key until the shared seen list is
 * cleared. Each action's key joins its scene's template and content ids with the action box's
 * name. execute records the key in a list held by the companion object, so every instance shares
 * it. It then dispatches on the box in the first parameter slot, which need not be the action box,
 * and finally completes itself in the action queue.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.PullBox
import com.calreren.sdk.box.ShakeBox
import com.calreren.sdk.box.HardwareButtonBox
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.SwipeBox
import com.calreren.sdk.box.TimerBox
import com.calreren.sdk.box.params.JGOBoxType
import java.util.Locale

class KeyedAction(private val params: ADParameters) : ActionData(params) {
    companion object {
        private val TAG = KeyedAction::class.java.simpleName
        /**
         * The list is shared across all KeyedAction instances, and only clearSeen empties it.
         */
        private val seenKeys = ArrayList<String>()

        fun tryMarkSeen(data: KeyedAction): Boolean {
            return if (seenKeys.contains(data.key)) {
                false
            } else {
                seenKeys.add(data.key)
                true
            }
        }

        fun clearSeen() {
            seenKeys.clear()
        }
    }

    /**
     * For example, template t1, content c2 and box Go give "t1.c2.Go".
     */
    private val key: String = with(params.box.scene) {
        String.format(Locale.US, "%s.%s.%s", templateId, contentId, params.box.name)
    }

    override fun equals(other: Any?) = other is KeyedAction && params == other.params && super.equals(other)

    override fun toString() = super.toString()

    private fun getParamBox(): JGOBox? = params.getBoxAt(0)

    override fun execute(context: ActionContext) {
        val shouldExecute = tryMarkSeen(this)
        val box = getParamBox()
        // This stays true when the key was already seen, the box is null, or the box is neither
        // event-driven nor pressable. So a second run of a seen key dispatches nothing and clears
        // the list, and a third run dispatches again.
        var shouldClearSeen = true
        if (shouldExecute && box != null) {
            if (box.isNotEventDriven) {
                if (box.isPressable) {
                    shouldClearSeen = false
                    context.boxEvents.onButtonPress(box)
                } else {
                    shouldClearSeen = true
                }
            } else if (box.isEventDriven) {
                // An event-driven box keeps its key even when its type has no branch below.
                shouldClearSeen = false
                when (box.type) {
                    JGOBoxType.PULL -> context.boxEvents.onPull(box as PullBox)
                    JGOBoxType.SHAKE -> context.boxEvents.onShake(box as ShakeBox)
                    JGOBoxType.TIMER -> context.boxEvents.onTimerFired(box as TimerBox)
                    JGOBoxType.HW_BTN -> context.boxEvents.onBack(box as HardwareButtonBox)
                    JGOBoxType.SWIPE -> {
                        val swipe = (box as SwipeBox)
                        when {
                            // With swipe-left actions the box is handled as a left swipe, otherwise
                            // with swipe-right actions as a right swipe, otherwise not at all.
                            swipe.getSwipeLeftActions() != null ->
                                context.boxEvents.onSwipeLeft(swipe)
                            swipe.getSwipeRightActions() != null ->
                                context.boxEvents.onSwipeRight(swipe)
                            else -> Unit
                        }
                    }
                    else -> Unit
                }
            }
        }

        if (shouldClearSeen) {
            clearSeen()
        }
        context.actionQueue.complete(this)
    }
}
