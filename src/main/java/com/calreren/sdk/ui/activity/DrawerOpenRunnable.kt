/*
 * Applies a tray state to the drawer layout that directly parents the panel; the cast throws if
 * the panel's parent is not a DrawerLayout. Opening may first move the panel to the tray's side
 * and then waits for a layout pass before it slides in. Closing needs no layout step.
 */
package com.calreren.sdk.ui.activity

import android.view.Gravity
import android.widget.FrameLayout
import androidx.core.view.doOnLayout
import androidx.drawerlayout.widget.DrawerLayout

/**
 * Opens or closes the drawer holding the tray panel to match the tray state. A right-edge tray
 * slides in from the right; every other edge uses the left.
 */
internal class DrawerOpenRunnable(
    private val leftPanel: FrameLayout,
    private val state: JGOTray.TrayState
) : Runnable {
    override fun run() {
        val drawer = leftPanel.parent as DrawerLayout
        if (state.isOpen) {
            val params = leftPanel.layoutParams as DrawerLayout.LayoutParams
            val gravity = if (state.edge == JGOTray.Edge.RIGHT) Gravity.RIGHT else Gravity.LEFT
            // The side is changed only while the drawer is closed, so an open drawer is never
            // moved across the screen.
            if (params.gravity != gravity && !drawer.isDrawerOpen(leftPanel)) {
                params.gravity = gravity
                leftPanel.layoutParams = params
            }
            // A right drawer slides by its measured width, so it opens once a new width is laid out.
            leftPanel.doOnLayout { drawer.openDrawer(leftPanel) }
        } else {
            drawer.closeDrawer(leftPanel)
        }
    }
}
