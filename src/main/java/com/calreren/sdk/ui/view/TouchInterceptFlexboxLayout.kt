/*
 * A FlexboxLayout that offers touches to a SwipeGestureHandler before its own handling. The
 * intercept hook calls the handler's onTouchEvent, and the touch hook calls its
 * onInterceptTouchEvent.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.view.MotionEvent
import com.google.android.flexbox.FlexboxLayout

/** A Wrapper Around FlexboxLayout that intercepts touch events */
internal class TouchInterceptFlexboxLayout(context: Context) : FlexboxLayout(context) {
    private val touchHandler = SwipeGestureHandler(this)
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Short-circuit: when the handler returns true, super is skipped and the event is
        // intercepted.
        return touchHandler.onTouchEvent(ev) || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return touchHandler.onInterceptTouchEvent(event) || super.onTouchEvent(event)
    }
}
