/*
 * Detects a horizontal swipe on a view group and sends it as a left or right swipe to the group's
 * swipe box through Actions. A down event records the start point, moves past the threshold lock
 * in swiping, and the up or cancel event sends the swipe and resets the state. The same state is
 * shared by the intercept and touch paths, and both do nothing when the group has no swipe box.
 */
package com.calreren.sdk.ui.view

import android.util.Pair
import android.view.MotionEvent
import android.view.ViewGroup
import com.calreren.sdk.box.SwipeBox
import com.calreren.sdk.infra.Actions
import kotlin.math.abs

class SwipeGestureHandler(private val viewGroup: ViewGroup) {
    /**
     * Null when no gesture is active or the swipe box was hidden at touch-down; either case blocks
     * any swipe for this gesture.
     */
    private var initialTouch: Pair<Float, Float>? = null
    private var swiping = false
    /**
     * Looked up on every event, so a box bound to the group later is picked up.
     */
    private val currentBox: SwipeBox?
        get() = BoxViewBinding.boxOf(viewGroup)?.swipeBox

    /**
     * Returns true for every event once a swipe box exists, so the group takes over all touches
     * from its children.
     */
    fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val v = currentBox ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> onActionDown(ev, v)
            MotionEvent.ACTION_MOVE -> onMove(ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onActionUp(ev, v)
        }
        return true
    }

    /**
     * Returns swiping, so a touch stream is claimed only after the gesture turns horizontal. An up
     * or cancel event always returns false.
     */
    fun onTouchEvent(ev: MotionEvent): Boolean {
        val v = currentBox ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> onActionDown(ev, v)
            MotionEvent.ACTION_MOVE -> onMove(ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onActionUp(ev, v)
                return false
            }
        }
        return swiping
    }

    /**
     * Once swiping is set, later moves are skipped and it stays set until up or cancel.
     */
    private fun onMove(event: MotionEvent) {
        val touch = initialTouch
        if (touch != null && !swiping) {
            val deltaX = event.x - touch.first
            val deltaY = event.y - touch.second
            // Example: a move of -15 in x and 4 in y passes, since 15 > 4 and 15 > 10.
            if (abs(deltaX) > abs(deltaY) && abs(deltaX) > SWIPE_THRESHOLD) {
                swiping = true
            }
        }
    }

    private fun onActionDown(event: MotionEvent, v: SwipeBox) {
        initialTouch = if (v.isVisibleInHierarchy) {
            Pair(event.x, event.y)
        } else {
            null
        }
        swiping = false
    }

    /**
     * The test is repeated with the up position, so a swipe that drifts back within the threshold
     * or turns vertical sends nothing.
     */
    private fun onActionUp(event: MotionEvent, v: SwipeBox) {
        val touch = initialTouch
        if (touch != null && swiping) {
            val deltaX = event.x - touch.first
            val deltaY = event.y - touch.second
            if (abs(deltaX) > abs(deltaY) && abs(deltaX) > SWIPE_THRESHOLD) {
                // Negative deltaX means the finger moved left.
                dispatchSwipe(deltaX < 0, v)
            }
        }
        initialTouch  = null
        swiping = false
    }

    private fun dispatchSwipe(leftward: Boolean, v: SwipeBox) {
        if (leftward) {
            Actions.getInstance().onSwipeLeft(v)
        } else {
            Actions.getInstance().onSwipeRight(v)
        }
    }

    companion object {
        /**
         * Measured in pixels, the units of MotionEvent x and y.
         */
        private const val SWIPE_THRESHOLD = 10
    }
}
