package com.calreren.sdk.ui.view

import android.content.Context
import android.view.MotionEvent
import android.widget.HorizontalScrollView

internal class TouchScrollView(
    context: Context,
    private val helper: InteractionHelper<*>
) : HorizontalScrollView(context) {

    init {
        // The child is stretched to at least the viewport width, so short content still fills it.
        isFillViewport = true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Touches go to TouchInterceptHelper only when there is room to scroll in some horizontal
        // direction; otherwise the event passes through unchanged.
        if (canScrollHorizontally(1) || canScrollHorizontally(-1)) {
            TouchInterceptHelper.handleTouchEvent(this, ev, true)
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // With no box bound, nothing is stored. Otherwise the new horizontal offset is stored
        // on the box before listeners are told.
        helper.box?.let {
            it.setScrollX(l.toDouble())
        }
        super.onScrollChanged(l, t, oldl, oldt)
    }
}
