/*
 * Makes the slide switch's outgoing view invisible. When the switch has no outgoing view, nothing
 * is done.
 */
package com.calreren.sdk.ui.animation

import android.view.View

/**
 * Hides the outgoing view of a switch that is not animated once its animation has played.
 */
internal class SlideRepeatRunnable(private val listener: SlideRepeatListener) : Runnable {
    override fun run() {
        listener.sceneSwitch.fromView?.visibility = View.INVISIBLE
    }
}
