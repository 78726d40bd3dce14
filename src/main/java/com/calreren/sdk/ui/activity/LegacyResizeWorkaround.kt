/*
 * apply finds the first child of the content frame and registers a global layout listener, so
 * onLayoutChanged runs on every layout pass and sets the child's height from the visible display
 * frame. Calls made before apply, or with an empty content frame, do nothing.
 */
package com.calreren.sdk.ui.activity

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * The window pans and lays out full screen, so it is not resized when the keyboard opens; this
 * shrinks the content view to the visible frame instead, and restores it when the keyboard closes.
 */
class LegacyResizeWorkaround {
    private var content: View? = null
    private var usableHeightPrevious = 0

    fun apply(activity: Activity) {
        val contentFrame = activity.findViewById<FrameLayout>(android.R.id.content)
        val child = contentFrame.getChildAt(0) ?: return
        content = child
        child.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(this))
    }

    fun onLayoutChanged() {
        val view = content ?: return
        val frame = Rect()
        view.getWindowVisibleDisplayFrame(frame)
        // frame.bottom is the lowest visible pixel of the window, which moves up when the keyboard
        // covers the screen.
        val usableHeightNow = frame.bottom
        // Unchanged heights skip the relayout, which also stops the listener from looping on its
        // own requestLayout.
        if (usableHeightNow != usableHeightPrevious) {
            val fullHeight = view.rootView.height
            val heightDifference = fullHeight - usableHeightNow
            val params = view.layoutParams
            // A difference of more than a quarter of the screen is taken to be the keyboard.
            params.height = if (heightDifference > fullHeight / 4) {
                usableHeightNow
            } else {
                FrameLayout.LayoutParams.MATCH_PARENT
            }
            view.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }
}
