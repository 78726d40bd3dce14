/*
 * Routes action data into the action queue or runs it directly, and owns the one scene fetch
 * session in flight. Actions that have not started are executed at once, or queued while the
 * interaction state is busy; started or null actions are discarded. A QR scan action can be parked
 * as pending under a lock. A later scan result rebuilds that action with the scanned value and
 * queues it again. Network fetches go through a single SceneFetcher, which is cancelled on pause
 * or when a new session starts.
 */
package com.calreren.sdk.infra

import android.os.Handler
import com.calreren.sdk.actiondata.ActionContext
import com.calreren.sdk.actiondata.ActionData
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.NavigationAction
import com.calreren.sdk.actiondata.QrScanAction
import com.calreren.sdk.actiondata.ReplaceableActionData
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.network.RequestManager
import com.calreren.sdk.network.SceneFetcher
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.refresh.SceneTimerManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.subscribeValue
import org.json.simple.JSONArray

class ActionDispatcher(
    private val appDelegate: AppDelegate,
    private val actionQueue: ActionQueue,
    private val settings: SettingsStore,
    private val environment: BoxEnvironment,
    private val interactionState: InteractionState,
    private val executionContext: ActionContext,
) : LifecycleComponent() {
    /**
     * The fetcher from the latest startNetworkSession call, kept so its requests can be cancelled
     * on pause or when it is replaced.
     */
    private var networkSession: SceneFetcher? = null
    /**
     * Scan action waiting for a result; setPendingAction and clearPendingAction read and write it
     * under lock.
     */
    private var pendingAction: QrScanAction? = null
    private val lock = Object()

    init {
        // Subscribes to app lifecycle events as soon as the dispatcher is constructed.
        appDelegate.appCycleEvents.subscribeValue(this)
    }

    override fun handlePauseCalreren() {
        // If a pause comes before any startNetworkSession call, the session is null and nothing is
        // cancelled.
        networkSession?.cancelRequests()
    }

    /**
     * Clears the pending scan action, if any, and runs it again, so calling this both fires and
     * resets it; a scan that then opens the scanner sets itself pending anew.
     */
    fun clearPendingAction() {
        // Reading and nulling inside the lock means two concurrent calls cannot both take the same
        // action. The taken action also executes while the lock is still held.
        synchronized(lock) {
            val action = pendingAction
            pendingAction = null
            action?.execute(executionContext)
        }
    }

    internal fun setPendingAction(action: QrScanAction?) {
        synchronized(lock) {
            pendingAction = action
        }
    }

    /**
     * Looked up through the installed container on each access. It is not a constructor argument,
     * because the container builds RequestManager after this dispatcher and passes this dispatcher
     * into it. Reading it before ServiceContainer.install throws.
     */
    private val networkManager : RequestManager
        get() {
            return ServiceContainer.container.network
        }

    fun replaceRootScene(sceneId: String?) {
        // Null or empty scene ids are ignored.
        if (!sceneId.isNullOrEmpty()) {
            val existingScene = SceneNavigator.getInstance().currentScene
            val fromWithTransition = existingScene?.let { ValueWithTransition(it.templateId, it.contentId) }

            val toWithTransition = ValueWithTransition(sceneId, null)

            // Asking for the scene already shown does nothing: the sync flag is not set and no
            // action is queued.
            if (fromWithTransition == toWithTransition) {
                return
            }

            // The sync flag is set only when a replacement navigation is really about to be
            // queued.
            settings.setNeedsSync(true)

            val action = NavigationAction(
                actionType = JGOActionType.AT_REPLACE_ROOT_SCENE,
                causeType = JGOCauseType.CT_FORCE_UPGRADE,
                sourceScene = fromWithTransition,
                destinationScene = toWithTransition,
                animated = true
            )
            actionQueue.enqueue(action)
        }
    }

    fun scheduleScanResult(scanValue: String?) {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one. The runnable then runs on that same thread.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                // Waits until input is blocked before acting. Until then the runnable reposts
                // itself every retryDelay milliseconds, with no limit on attempts.
                if (interactionState.isInputBlocked) {
                    if (scanValue == null) {
                        // A null scan result drops the pending action without any replacement.
                        actionQueue.discard(pendingAction)
                    } else {
                        JGOReport.report.logInfo(JGOReportEventType.SCAN, "scanResult= $scanValue")
                        // The action is rebuilt only if a pending action exists and has not
                        // started; otherwise the pending action is only discarded.
                        val replacementAction = pendingAction?.takeIf { !it.started() }?.let {
                            val original = it.payload

                            // Copy the parameters after the first one,
                            // putting the scanned value in place of "qr_scan_value"
                            val newParams = JSONArray()
                            // Index 0 is dropped and each later non-null entry is kept. For
                            // example, a payload [a, b, "qr_scan_value"] scanned as "X" becomes
                            // [b, "X"].
                            for (i in 1 until original.size) {
                                var param = JsonParser.getValueAt(original, i)
                                if (param is String && JsonEquality.equalsCaseSensitive(param, "qr_scan_value", false)) {
                                    param = scanValue
                                }
                                if (param != null) {
                                    newParams.add(param)
                                }
                            }

                            // it.box!! throws if the pending action has no box. The new action
                            // keeps the original cause type.
                            ServiceContainer.container.actionFactory.create(it.box!!, newParams, it.causeType)
                        }
                        // The old action is discarded before its replacement is enqueued.
                        actionQueue.discard(pendingAction)
                        if (replacementAction != null) {
                            actionQueue.enqueue(replacementAction)
                        }
                    }
                } else {
                    handler.postDelayed(this, retryDelay.toLong())
                }
            }
        }, retryDelay.toLong())
    }

    fun handleActionResult(action: ReplaceableActionData?) {
        // An unstarted action is requeued as a copy, and the queue's throttle is reset between
        // discarding the original and enqueuing the copy.
        if (action != null && !action.started()) {
            val replacementAction = action.copy()
            actionQueue.discard(action)
            actionQueue.resetThrottle()
            actionQueue.enqueue(replacementAction)
        } else {
            actionQueue.discard(action)
        }
    }

    fun handleAction(action: ActionData?) {
        if (action != null && !action.started()) {
            // While the state is busy, the action is queued for later instead of being executed
            // now.
            if (interactionState.isBusy) {
                actionQueue.enqueue(action)
            } else {
                if (action.actionType === JGOActionType.AT_NONE) {
                    actionQueue.discard(action)
                }
                action.execute(executionContext)
            }
        } else {
            actionQueue.discard(action)
        }
    }

    fun startNetworkSession(
        data: ReplaceableActionData ,
        mode: Int,
    ) {
        if (mode == SceneFetcher.MODE_PREVIEW) {
            // Reset variable queues, scene timers and tag fetches before a preview fetch
            ServiceContainer.container.variableManager.clearAllQueues()
            SceneTimerManager.instance.activate()
            RequestManager.getInstance().cancelFetchTags()
        }

        // Only one fetcher is live at a time: the previous fetcher's requests are cancelled before
        // it is replaced.
        networkSession?.cancelRequests()
        val fetcher = SceneFetcher(networkManager, environment)
        networkSession = fetcher
        fetcher.loadAction(data, mode)
    }

    companion object {
        private val TAG = ActionDispatcher::class.java.simpleName

        /**
         * Delay in milliseconds, used both for the first scan check and for each retry.
         */
        private var retryDelay: Int = 25

        /**
         * Resolves through the installed ServiceContainer, so it throws until install has been
         * called.
         */
        val instance: ActionDispatcher
            get() = ServiceContainer.container.actionDispatcher
    }
}
