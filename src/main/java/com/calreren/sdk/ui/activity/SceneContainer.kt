/*
 * Subscribes to the navigator's root scene flow and alternates between two stacked frames. Each
 * new root scene is built into the frame that is not shown, the load time is reported, and the
 * navigator is asked to switch from the old frame to the new one. The shown index is the state
 * shared by these steps.
 */
package com.calreren.sdk.ui.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.SubscriptionBag
import com.calreren.sdk.util.addSubscription
import java.util.Locale

/**
 * Shows the root scene. It holds two frames: each new root scene is built in the hidden one, then
 * the navigator switches from the shown frame to it, so the old scene stays on screen while the
 * transition runs.
 */
class SceneContainer(
    private val activity: Activity,
    private val sceneNavigator: SceneNavigator,
    private val report: JGOReport,
    subscriptions: SubscriptionBag
) : FrameLayout(activity) {
    private val frames = arrayOf(FrameLayout(activity), FrameLayout(activity))
    /**
     * -1 until the first scene is shown, and after that the index of the frame holding the current
     * scene.
     */
    private var shown = -1

    /**
     * The frame holding the root scene on screen (or the first frame before any scene is shown).
     */
    val visibleRootLayout: ViewGroup get() = frames[if (shown < 0) 0 else shown]

    init {
        // Both frames start invisible, full size and stacked on top of each other.
        frames.forEach { frame ->
            frame.visibility = View.INVISIBLE
            addView(frame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        // Null emissions are ignored. runOnUiThread runs the work at once on the UI thread or
        // posts it there, so views are only touched on that thread.
        subscriptions.addSubscription(sceneNavigator.rootSceneFlow) { rootSwitch ->
            if (rootSwitch != null) {
                activity.runOnUiThread { showRootScene(rootSwitch) }
            }
        }
    }

    private fun showRootScene(rootSwitch: SceneNavigator.RootSceneSwitch) {
        // A newer scene may have replaced this one before the UI thread got to it.
        if (sceneNavigator.currentScene !== rootSwitch.newRootScene) {
            return
        }
        // The index alternates: -1 gives 0, 0 gives 1, and 1 gives 0.
        val next = if (shown == 0) 1 else 0
        val fromView = if (shown < 0) null else frames[shown]
        val toView = frames[next]
        // The reused frame still holds the scene from two switches ago, so it is cleared first.
        toView.removeAllViews()
        BoxViewFactory.createView(toView, rootSwitch.newRootScene.rootBox)
        shown = next
        logLoadTime(rootSwitch)
        sceneNavigator.switchScene(
            SceneNavigator.SceneSwitch(
                fromView, toView, rootSwitch.navData, rootSwitch.newRootScene,
                rootSwitch.navToNewScene, true
            )
        )
    }

    private fun logLoadTime(rootSwitch: SceneNavigator.RootSceneSwitch) {
        // Example: 2345 ms since rendering began gives 2.345, which is formatted as "2.35".
        // Locale.US keeps a dot as the decimal mark on every device.
        val secs = (System.currentTimeMillis() - rootSwitch.renderStartTime) / 1000f
        val logData = HashMap<String, String>()
        logData[JGOReport.KEY_DURATION] = String.format(Locale.US, "%.2f", secs)
        val msg = String.format(Locale.US, "load time for %s: %.2f secs", rootSwitch.sceneData, secs)
        report.logInfoWithData(JGOReportEventType.SCENE_LOAD_TIME, msg, logData)
    }
}
