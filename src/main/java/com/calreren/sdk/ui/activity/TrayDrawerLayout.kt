/*
 * A DrawerLayout made of two children: a full-size content frame and a left panel that is
 * registered as the drawer. The drawer is locked closed, so user gestures cannot open it. Three
 * tray flows are subscribed into the given SubscriptionBag: stateFlow, heightFlow and
 * activeSceneFlow. Each emission is posted to the activity's UI thread as a runnable acting on the
 * left panel: DrawerOpenRunnable, DrawerWidthUpdater or ContentRefreshTask. The subscriptions
 * therefore live as long as the bag that owns them.
 */
package com.calreren.sdk.ui.activity

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.calreren.sdk.util.SubscriptionBag
import com.calreren.sdk.util.addSubscription

class TrayDrawerLayout(activity: Activity, subscriptions: SubscriptionBag, private val tray: JGOTray) :
    DrawerLayout(activity) {
    internal val leftPanel: FrameLayout
    val contentView: FrameLayout

    init {
        this.leftPanel = FrameLayout(activity)
        this.contentView = FrameLayout(activity)

        // LOCK_MODE_LOCKED_CLOSED keeps the drawer from opening by swipe, while code can still
        // open it.
        this.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        this.addDrawerListener(TrayDrawerListener(tray))
        this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.fitsSystemWindows = false

        // The content frame is added first and without gravity, so DrawerLayout treats it as
        // content. The left panel, added next with gravity, becomes the drawer.
        this.addView(this.contentView, DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val trayParams = DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Left gravity marks this child as the left drawer rather than content.
        trayParams.gravity = Gravity.LEFT
        this.addView(this.leftPanel, trayParams)
        // Views are touched only through runOnUiThread, whichever thread the flow delivers on.
        subscriptions.addSubscription(tray.stateFlow) { state ->
            activity.runOnUiThread(DrawerOpenRunnable(this.leftPanel, state))
        }

        // The tray's height value is passed on as the drawer's width.
        subscriptions.addSubscription(tray.heightFlow) { height -> activity.runOnUiThread(DrawerWidthUpdater(this, height)) }
        subscriptions.addSubscription(tray.activeSceneFlow) { scene ->
            activity.runOnUiThread(ContentRefreshTask(leftPanel, scene))
        }
    }
}
