/*
 * hideKeyboard picks a view from the activity and hands it to hideKeyboardForView, which asks the
 * input method manager to hide input for that view's window.
 */
package com.calreren.sdk.ui.activity

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard, for the whole activity or for one view.
 */
object KeyboardHelper {
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        // With no focused view the keyboard is hidden for the window's decor view.
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        hideKeyboardForView(view)
    }

    @JvmStatic
    fun hideKeyboardForView(view: View) {
        // If the service is unavailable, nothing happens. Flags of 0 hide the keyboard however it
        // was opened.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
