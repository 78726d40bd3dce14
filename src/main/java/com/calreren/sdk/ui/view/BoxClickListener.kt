/*
 * Restores the view's unpressed alpha through the shared press feedback, then reports the box
 * press to the instance from Actions.getInstance().
 */
package com.calreren.sdk.ui.view

import android.view.View
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.infra.Actions

internal class BoxClickListener(
    private val feedback: BoxViewBinding.PressFeedback,
    private val box: JGOBox
) : View.OnClickListener {
    override fun onClick(view: View) {
        feedback.applyPressed(view, value = false)
        Actions.getInstance().onButtonPress(box)
    }
}
