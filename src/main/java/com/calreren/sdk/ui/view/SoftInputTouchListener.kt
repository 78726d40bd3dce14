/*
 * Before a touch is handled, makes sure the soft keyboard is showing for the owning FormEditText,
 * but only while that field's showKeyboardOnTouch flag is set. The flag is then cleared, and false
 * is always returned so the touch still reaches the view.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

internal class SoftInputTouchListener(private val owner: FormEditText) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent?): Boolean {
        if (!owner.showKeyboardOnTouch) {
            return false
        }
        val inputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Ensure that the keyboard is showing before we process touch events.
        if (!inputMethodManager.isActive) {
            // Dropping and retaking focus gives the input method a fresh target before the forced
            // show.
            owner.clearFocus()
            owner.requestFocus()
            inputMethodManager.showSoftInput(owner, InputMethodManager.SHOW_FORCED)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
        // The flag is cleared even when the keyboard was already active, so later touches skip
        // this work.
        owner.showKeyboardOnTouch = false
        return false
    }
}
