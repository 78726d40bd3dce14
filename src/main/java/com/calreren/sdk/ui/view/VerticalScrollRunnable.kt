/*
 * Posted work that scrolls the helper's scroll view back to a saved vertical offset.
 */
package com.calreren.sdk.ui.view

import android.graphics.Point

/**
 * Restores the vertical scroll position once the scroll view has been laid out.
 */
internal class VerticalScrollRunnable(
    private val helper: InteractionHelper<*>,
    private val position: Point
) : Runnable {
    override fun run() {
        // x is always 0. When the helper has no scroll view, nothing happens.
        helper.scrollView?.scrollTo(0, position.y)
    }
}
