/*
 * Bridges drawer callbacks to the tray: the tray is shown only once the drawer is fully open and
 * hidden only once it is fully closed, not while it slides.
 */
package com.calreren.sdk.ui.activity

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

/**
 * Tells the tray when its drawer has finished opening or closing, so the tray view time is
 * reported from the moment it shows to the moment it hides.
 */
internal class TrayDrawerListener(private val tray: JGOTray) : DrawerLayout.SimpleDrawerListener() {
    override fun onDrawerOpened(drawerView: View) {
        tray.show()
    }

    override fun onDrawerClosed(drawerView: View) {
        tray.hide()
    }
}
