/*
 * Scrolls the helper's horizontal scroll view back to the saved x offset once it runs after
 * layout.
 */
package com.calreren.sdk.ui.view

import android.graphics.Point

/**
 * Restores the horizontal scroll position once the scroll view has been laid out.
 */
internal class HorizontalScrollRunnable(
    private val helper: InteractionHelper<*>,
    private val position: Point
) : Runnable {
    override fun run() {
        // The vertical offset is always 0, and nothing happens if the helper has no horizontal
        // scroll view.
        helper.horizontalScroll?.scrollTo(position.x, 0)
    }
}
