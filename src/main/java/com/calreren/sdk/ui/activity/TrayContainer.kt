package com.calreren.sdk.ui.activity

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.calreren.sdk.loading.DialogQueue
import com.calreren.sdk.loading.ItemQueue
import com.calreren.sdk.ui.view.InteractionHelper
import com.calreren.sdk.util.SubscriptionBag
import com.calreren.sdk.util.observe

class TrayContainer(
    activity: Activity,
    private val tray: JGOTray,
    videoQueue: ItemQueue,
    dialogs: DialogQueue,
    subscriptions: SubscriptionBag,
    loadingIndicatorLayout: SplashView,
    rootSceneLayout: SceneContainer,
    val trayLayout: TrayDrawerLayout
) {
    init {
        // The splash view is added last, so it is drawn above the scene container.
        trayLayout.contentView.apply {
            addView(rootSceneLayout, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            addView(loadingIndicatorLayout, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
        }

        observe(subscriptions, videoQueue.items) { item ->
            activity.runOnUiThread {
                InteractionHelper.handleVideoPlayback(dialogs, item)
            }
        }
    }

    fun closeTray() {
        // The layout is reset before the tray state changes to closed.
        InteractionHelper.resetTrayLayout(trayLayout)
        tray.close()
    }

    companion object
}
