/*
 * Re-resolves a box's bound dimensions, then completes itself in the action queue.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox

class AdjustBoundsAction(targetBox: JGOBox) : ActionData(targetBox, JGOActionType.AT_ADJUST_BOUNDS) {
    override fun execute(context: ActionContext) {
        val b = box
        // The resolution is skipped if the action already started or the box is null or destroyed.
        // complete is called either way.
        if (!started() && b != null && !b.isDestroyed) {
            b.bounds.resolveDimensions()
        }

        context.actionQueue.complete(this)
    }

    override fun toString(): String {
        return super.toString()
    }
}
