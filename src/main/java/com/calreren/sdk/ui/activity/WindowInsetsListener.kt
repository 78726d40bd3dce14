/*
 * On each insets pass of the decor view, refreshes display metrics and orientation through the
 * delegate's internal display and environment fields, then returns the default insets handling.
 */
package com.calreren.sdk.ui.activity

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

internal class WindowInsetsListener(private val outer: ActivityDelegate) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat = run {
        outer.display.reloadDisplayMetrics()
        outer.apply {
            environment.updateOrientation()
        }
        ViewCompat.onApplyWindowInsets(view, insets)
    }
}
