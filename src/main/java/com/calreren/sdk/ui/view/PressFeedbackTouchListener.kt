/*
 * Drives the press feedback from touch events, treating every action except UP and CANCEL as
 * pressed, then returns the view's own onTouchEvent result.
 */
package com.calreren.sdk.ui.view

import android.view.MotionEvent
import android.view.View

internal class PressFeedbackTouchListener(
    private val feedback: BoxViewBinding.PressFeedback,
    private val view: View
) : View.OnTouchListener {
    override fun onTouch(target: View, event: MotionEvent): Boolean {
        val isPressed = (event.action != MotionEvent.ACTION_CANCEL &&
                event.action != MotionEvent.ACTION_UP)
        feedback.applyPressed(target, isPressed)
        return view.onTouchEvent(event)
    }
}
