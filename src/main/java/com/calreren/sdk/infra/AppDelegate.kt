/*
 * Tracks the current JGOMainActivity and exposes three event sources backed by EventQueue fields,
 * published only as EventSource. Calls that need the activity silently do nothing while it is
 * null. runOnUiThreadOrPost runs inline on the main thread and posts through the activity from any
 * other thread.
 */
package com.calreren.sdk.infra

import android.content.Intent
import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.ui.activity.ActivityPermissionResult
import com.calreren.sdk.ui.activity.ActivityResult
import com.calreren.sdk.ui.activity.JGOMainActivity
import com.calreren.sdk.util.EventQueue
import com.calreren.sdk.util.EventSource
import com.calreren.sdk.util.ListenerNotifier
import com.calreren.sdk.util.ThreadUtils

/**
 * Holds the current activity and the app's lifecycle event sources.
 */
class AppDelegate(private val threadUtils: ThreadUtils) {

    companion object {
        private val TAG = AppDelegate::class.java.simpleName
        val appDelegate: AppDelegate
            get() = ServiceContainer.container.appDelegate
        @JvmStatic
        val instance
            get() = appDelegate
    }

    /**
     * Provides access to receiving app cycle events
     */
    val appCycleEvents: EventSource<ListenerNotifier<JGOAppCycleListener>>
        get() = appCycleListeners

    private val appCycleListeners = EventQueue<ListenerNotifier<JGOAppCycleListener>>()

    val lifecycleEvents: EventSource<ActivityResult>
        get() = this.lifecycleSource

    private val lifecycleSource = EventQueue<ActivityResult>()

    val activityEvents: EventSource<ActivityPermissionResult>
        get() = this.activitySource

    private val activitySource = EventQueue<ActivityPermissionResult>()

    /**
     * While null, startActivity, startActivityForResult and returnToHome do nothing, and
     * off-main-thread posts are lost.
     */
    var activity: JGOMainActivity? = null

    fun hasActivity(): Boolean = this.activity != null

    fun startActivity(intent: Intent) {
        this.activity?.startActivity(intent)
    }

    fun startActivityForResult(intent: Intent, requestCode: Int) {
        this.activity?.let {
            // With this request code the return from the started activity resumes the pending start
                // instead of pausing and relaunching the root scene.
            if (requestCode == JGOMainActivity.REQUEST_CODE_QR_SCAN) {
                ServiceContainer.container.appLifecycle.setStartPending(true)
            }

            it.startActivityForResult(intent, requestCode)
        }
    }

    fun runOnUiThread(runnable: Runnable) =
        runOnUiThreadOrPost(runnable::run)

    /**
     * Off the main thread with no activity, the runnable is dropped without running.
     */
    fun runOnUiThreadOrPost(runnable: () -> Unit) {
        if (threadUtils.isMainThread()) {
            runnable()
        } else {
            this.activity?.runOnUiThread {
                runnable()
            }
        }
    }

    /**
     * Launches the home screen with FLAG_ACTIVITY_CLEAR_TOP, then finishes the current activity.
     */
    fun returnToHome() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity?.let {
            it.startActivity(startMain)
            it.finish()
        }
    }
}
