package com.calreren.sdk.ui.view

import android.content.Context
import android.view.MotionEvent
import android.widget.ScrollView
import com.calreren.sdk.box.JGOBox

/**
 * Hands MotionEvents to [TouchInterceptHelper] whenever this scroll view can scroll vertically,
 * and stores the scroll position on the helper's box.
 */
internal class InterceptingScrollView(
    context: Context,
    private val helper: InteractionHelper<*>,
) : ScrollView(context) {
    init {
        isFillViewport = true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Touch events are only shared when there is content to scroll in at least one direction.
        // The event is still passed on to ScrollView's own handling.
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            TouchInterceptHelper.handleTouchEvent(this, ev, disableParentInteractions = false)
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onScrollChanged(
        x: Int,
        y: Int,
        oldX: Int,
        oldY: Int,
    ) {
        // Every scroll change is written to the box, and listeners are told about it. Without a
        // box, nothing is recorded.
        helper.box?.let { box: JGOBox ->
            box.setScrollY(y.toDouble())
        }
        super.onScrollChanged(x, y, oldX, oldY)
    }
}
