/*
 * Builds the tray drawer's content area and plays queued videos over the scene layout. The root
 * scene layout is added first and the loading indicator second, both filling the content view, so
 * the indicator draws above the scenes. Each item from the video queue is posted to the UI thread
 * as a VideoPlaybackTask.
 */
package com.calreren.sdk.ui.activity

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.calreren.sdk.loading.DialogQueue
import com.calreren.sdk.loading.ItemQueue
import com.calreren.sdk.util.SubscriptionBag
import com.calreren.sdk.util.addSubscription

internal class TrayContainer(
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

        subscriptions.addSubscription(videoQueue.items) { item ->
            activity.runOnUiThread(VideoPlaybackTask(activity, rootSceneLayout, dialogs, item))
        }
    }

    /**
     * Closes the drawer views and posts the closed state to the tray, so the view and the
     * observable state agree.
     */
    fun closeTray() {
        trayLayout.closeDrawers()
        tray.close()
    }

    companion object
}
