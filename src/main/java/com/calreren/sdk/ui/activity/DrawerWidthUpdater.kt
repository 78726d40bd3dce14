/*
 * Runs on the UI thread to set the left panel's width to a dp value converted to pixels by
 * Dimens.dpToPx.
 */
package com.calreren.sdk.ui.activity

import androidx.drawerlayout.widget.DrawerLayout
import com.calreren.sdk.infra.Dimens

internal class DrawerWidthUpdater(private val outer: TrayDrawerLayout, private val width: Int) :
  Runnable {
  override fun run() {
    val drawerWidth = Dimens.dpToPx(width)
    val params = this.outer.leftPanel.layoutParams as DrawerLayout.LayoutParams
    // An unchanged width is skipped, so no layout pass is requested. Reassigning layoutParams is
    // what applies the new width.
    if (params.width != drawerWidth) {
      params.width = drawerWidth
      this.outer.leftPanel.layoutParams = params
    }
  }
}
