/*
 * Drives the SDK through app and activity lifecycle phases. Each phase posts a notifier onto the
 * app-cycle event queue, and the ListenerNotifier subscribed in init delivers that notifier to
 * every registered JGOAppCycleListener. launchRootScene does nothing until both initialize and
 * onActivityCreate have run, because each of them sets one of the two flags it checks. Once past
 * that check, it either enqueues a root-scene replace on the action queue or, when no stacked
 * scene has a known template, starts the startup download. Pausing and changing property save
 * settings and cached state to storage before anything is cleared.
 */
package com.calreren.sdk.infra

import android.app.Application
import com.calreren.gtconnect.GtConnectLifecycleListener
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.NavigationAction
import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.infra.usb.UsbPlayerIdWriter
import com.calreren.sdk.loading.LoadingManager
import com.calreren.sdk.network.ScenePrefetchQueue
import com.calreren.sdk.network.SceneFetcher
import com.calreren.sdk.network.StartupManager
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.prefs.StateCache
import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.activity.ActivityPermissionResult
import com.calreren.sdk.ui.activity.ActivityResult
import com.calreren.sdk.ui.activity.JGOMainActivity
import com.calreren.sdk.util.LocaleUtil
import com.calreren.sdk.util.SdkLog
import com.calreren.sdk.util.EventQueue
import com.calreren.sdk.util.ThreadUtils
import java.util.Locale

/**
 * Handles the lifecycle phases of the app and the corresponding callbacks (if any) required to make it happen
 */
internal class AppLifecycle(
    private val appDelegate: AppDelegate,
    internal val report: JGOReport,
    internal val errors: JGOErrors,
    private val actionQueue: ActionQueue,
    private val propertyManager: JGOPropertyManager,
    private val startupDownloader: StartupManager,
    private val sceneDownloadQueue: ScenePrefetchQueue,
    private val sceneLoader: SceneNavigator,
    private val interactionState: InteractionState,
    private val env: BoxEnvironment,
    internal val persistentStoreLoader: StateCache,
    private val homeSceneTimeout: SessionGuard,
    internal val settings: SettingsStore,
    internal val threads: ThreadUtils,
    private val sceneStack: NavigationStack,
    internal val loading: LoadingManager,
    private val usbWriter: UsbPlayerIdWriter?
) {
    /**
     * While true, onResume and onPause hand off to the report and the scene loader instead of
     * launching the root scene or running the full pause; onResume clears it.
     */
    private var startPending: Boolean = false
    /**
     * initialized and activityCreated must both be true for launchRootScene to proceed; they are
     * set only in initialize and onActivityCreate, and nothing here clears them.
     */
    private var initialized: Boolean = false
    private var activityCreated: Boolean = false
    fun getAppCycleSubject(): EventQueue<com.calreren.sdk.util.ListenerNotifier<JGOAppCycleListener>> =
        appDelegate.appCycleEvents as EventQueue<com.calreren.sdk.util.ListenerNotifier<JGOAppCycleListener>>
    /**
     * Filled lazily by ensureListeners when the first event is delivered; reading it before then
     * throws.
     */
    internal lateinit var mAppCycleListeners: MutableList<JGOAppCycleListener>
    /**
     * When true, launchRootScene skips the "same scene already shown" shortcut and replaces the
     * root scene; set by onBackground and refresh, cleared once a replace is enqueued.
     */
    private var launchPending: Boolean = false
    private var needsRefresh: Boolean = false

    init {
        // Subscribing here means every dispatcher posted by later lifecycle calls reaches the
        // listener list.
        this.getAppCycleSubject().subscribe(ListenerNotifier(this))
    }

    fun setStartPending(f: Boolean) {
        startPending = f
    }

    fun setNeedsRefresh(f: Boolean) {
        needsRefresh = f
    }

    /**
     * When a refresh was asked for, resets the app with its resources and launches the root scene
     * again, which fetches the startup data once no template is left; the request is consumed.
     */
    fun refresh() {
        if (!needsRefresh) return
        needsRefresh = false
        appDelegate.runOnUiThreadOrPost {
            reset(true)
            launchPending = true
            launchRootScene()
        }
    }

    fun isStoredPropertyOlder(): Boolean {
        val storedVersion = settings.getAccountId()
        if (storedVersion.isNullOrEmpty()) return false
        // Compared segment by segment, numerically where both segments are numbers; an empty or
        // missing stored value never counts as older.
        return compareVersions(storedVersion, env.buildVersion!!) < 0
    }

    fun pauseCalreren() {
        report.logInfo(JGOReportEventType.DEBUG_GENERIC_INFO, "pauseCalreren")
        // The pause time is stored with the settings; the session timeout counts from it.
        settings.markSyncTime()
        // Settings and cached state are written before the pause event is posted.
        settings.saveAllToPrefs()
        persistentStoreLoader.saveAll()
        getAppCycleSubject().post(PauseDispatcher())
        // Lifts the input block that startCalreren sets, then resets the rest of the interaction
        // state.
        interactionState.isInputBlocked = false
        interactionState.reset()
    }

    fun restartApp() {
        report.logInfo(JGOReportEventType.DEBUG_GENERIC_INFO, "restartApp()")
        // Repeats the environment reset, state restore and created event of initialize, without
        // the locale, property or exception-handler setup, then recreates the attached activity if
        // there is one.
        env.reset()

        persistentStoreLoader.restoreState()
        getAppCycleSubject().post(ApplicationCreatedDispatcher())

        getMainActivity()?.recreate()
    }

    fun startCalreren() {
        report.logInfo(JGOReportEventType.DEBUG_GENERIC_INFO, "startCalreren")
        getAppCycleSubject().post(StartDispatcher())
        interactionState.isInputBlocked = true
    }

    fun initialize(application: Application, aProperty: JGOProperty) {

        // Installed first, so exceptions thrown later in this method already pass through the
        // chained handler.
        installExceptionHandler()

        LocaleUtil.setLocale(application, Locale.US.language)
        setActiveProperty(aProperty)
        env.reset()

        persistentStoreLoader.restoreState()

        getAppCycleSubject().post(ApplicationCreatedDispatcher())

        // Set only after state restore and the created event, so launchRootScene cannot proceed
        // before them.
        this.initialized = true

        // Example: a stored value of "1.9" against a build version of "1.10" compares 9 < 10, so
        // everything, resources included, is reset.
        if (isStoredPropertyOlder()) {
            reset(true)
        }
        // Preview apps try to launch right away; otherwise the launch waits for onResume, and in
        // both cases it still needs activityCreated.
        if (propertyManager.activeProperty.isPreviewApp) {
            launchRootScene()
        }
    }

    fun onSplashFinished() {
        interactionState.isScrollLocked = true
        getAppCycleSubject().post(ActivityResumeDispatcher())
    }

    fun attachActivity(mainAct: JGOMainActivity) {
        appDelegate.activity = mainAct
        interactionState.isScrollLocked = true
    }

    private fun setActiveProperty(property: JGOProperty) {
        propertyManager.activeProperty = property
    }

    fun onResume() {
        getAppCycleSubject().post(ActivityStartDispatcher())
        // A pending start is consumed once, and the root scene is not launched on that resume.
        if (startPending) {
            startPending = false
            report.handleStartCalreren()
        } else {
            launchRootScene()
        }
        SdkLog.flush()
    }

    fun reset(clearResources: Boolean) {
        report.logInfo(JGOReportEventType.DEBUG_GENERIC_INFO, "resetCalreren")

        getAppCycleSubject().post(ResetDispatcher())
        // The activity is reset only when one is attached; the environment is cleared last and
        // keeps its resources when clearResources is false.
        getMainActivity()?.resetApp()

        interactionState.reset()
        env.clearAll(clearResources)
    }

    fun onDestroy() {
        getAppCycleSubject().post(ActivityStopDispatcher())
    }

    fun onActivityCreate(mainAct: JGOMainActivity) {
        appDelegate.activity = mainAct
        interactionState.isScrollLocked = true
        getAppCycleSubject().post(OnCreateNotifier())
        loading.showSplash()
        this.activityCreated = true
    }

    fun dispatchActivityResult(result: ActivityResult) = activityResults.post(result)

    fun dispatchPermissionResult(result: ActivityPermissionResult) =
        permissionResults.post(result)

    fun onPause() {
        interactionState.isScrollLocked = false
        getAppCycleSubject().post(OnPauseNotifier())
        loading.clearMessages()

        // Without a pending start, the full pause saves state; with one, only the report and the
        // current scene are paused and nothing is saved.
        if (!startPending) {
            pauseCalreren()
        } else {
            report.handlePauseCalreren()
            sceneLoader.pauseCurrentScene()
        }
    }

    fun onBackground() {
        // Forces the next launchRootScene to replace the root scene even if it matches the current
        // one.
        launchPending = true
        getAppCycleSubject().post(OnDestroyNotifier())
    }

    /**
     * Pops entries until the top one has a template in the environment; null tops are popped too.
     * Example: with A (known) under B (unknown), B is popped and A is returned. A lone unresolved
     * entry stays on the stack and null is returned.
     */
    private fun findLaunchParams(stack: NavigationStack): ValueWithTransition? {
        while (stack.size() > 0) {
            val top = stack.peekTop()
            if (top != null && env.getSceneTemplate(top.primaryValue) != null) {
                return top
            }
            if (stack.size() == 1) {
                break // keep single item stacks
            }
            stack.pop()
        }

        return null
    }

    fun launchRootScene() {
        // Silently does nothing until both initialize and onActivityCreate have run.
        if (!initialized || !activityCreated) return

        val params = findLaunchParams(sceneStack)

        if (params != null) {
            report.setCurrentScene(params)

            val currentRoot = sceneLoader.currentScene
            val act = getMainActivity()

            // The shortcut applies only when no launch is pending, a current scene and an activity
            // exist, and the params match the current template and content id. URL-scheme
            // navigation, push navigation or a session timeout may each consume the launch.
            if (!launchPending && currentRoot != null && act != null) {
                if (params.isEquivalentTo(
                        ValueWithTransition(
                            currentRoot.templateId,
                            currentRoot.contentId
                        )
                    )
                ) {

                    if (sceneLoader.applyUrlSchemeNavigation()) return

                    if (sceneLoader.applyPushNavigation()) return

                    if (homeSceneTimeout.checkSessionTimeout()) {
                        return
                    }

                    // While the splash is still showing, control falls through and enqueues a
                    // replace even though the scene matches; otherwise the visible scene goes to
                    // the prefetch queue.
                    if (!loading.isSplashShowing) {
                        sceneDownloadQueue.onSceneVisible(currentRoot)
                        return
                    }
                }
            } else {
                // also reached when currentRoot or the activity is null
                if (homeSceneTimeout.checkSessionTimeout()) {
                    return
                }
            }

            // Cleared before enqueueing so that a later launch can take the same-scene shortcut.
            launchPending = false
            actionQueue.enqueue(
                NavigationAction(
                    JGOActionType.AT_REPLACE_ROOT_SCENE,
                    JGOCauseType.CT_APP_LAUNCH,
                    null,
                    ValueWithTransition(params.primaryValue, params.secondaryValue)
                )
            )
        } else {
            // No launchable scene: a fetch overlay with no text is shown, because a Loader counts
            // even with a null message, and startup data is fetched in preview mode.
            loading.setFetchMessage(null)
            startupDownloader.start(SceneFetcher.MODE_PREVIEW)
        }
    }

    private fun getMainActivity(): JGOMainActivity? = appDelegate.activity

    val permissionResults: EventQueue<ActivityPermissionResult>
        get() = appDelegate.activityEvents as EventQueue<ActivityPermissionResult>

    val activityResults: EventQueue<ActivityResult>
        get() = appDelegate.lifecycleEvents as EventQueue<ActivityResult>

    fun changeProperty(
        newPropertyCode: String?,
        restartAfterChanged: Boolean,
        networkId: String?,
        contentId: String?
    ): Boolean {
        if (newPropertyCode == null) {
            SdkLog.warn(TAG, "change to null property")
            return false
        }

        // Matching ignores case, so switching to the same code in another case does nothing and
        // returns false; so does a code no property has.
        if (!propertyManager.hasProperty(newPropertyCode) || newPropertyCode.equals(
                propertyManager.activePropertyCode,
                ignoreCase = true
            )
        ) {
            return false
        }

        loading.setPropertyMessage()

        report.logInfo(
            JGOReportEventType.DEBUG_GENERIC_INFO,
            "change to: $newPropertyCode, restart: $restartAfterChanged, sceneId: $networkId, contenId: $contentId"
        )

        val settings = this.settings

        // Current values are saved to preferences before settings.reset() clears them.
        settings.saveAllToPrefs()

        // The device key and refresh flag are read before the reset and written back below, so
        // they survive the switch while every other setting starts fresh.
        val url = settings.getDeviceKey()
        val secure = settings.isRefreshEnabled

        settings.reset()
        persistentStoreLoader.onPause()

        // reset(false) keeps resources; because it goes through runOnUiThreadOrPost, it may run
        // after the settings writes below.
        appDelegate.runOnUiThreadOrPost {
            reset(false)
        }

        // The new code goes to both settings and the property manager, and settings are saved
        // again.
        this.settings.setActivePropertyCode(newPropertyCode)
        propertyManager.activePropertyCode = newPropertyCode
        settings.getAdId()
        this.settings.setDeviceKey(url)
        this.settings.setRefreshEnabled(secure)
        this.settings.setNetworkIds(networkId, contentId, newPropertyCode)
        this.settings.saveAllToPrefs()

        if (restartAfterChanged) {
            // The restart and the removal of the "Changing properties" overlay happen together;
            // without a restart, the property message stays set.
            appDelegate.runOnUiThreadOrPost {
                restartApp()
                this.loading.clearPropertyMessage()
            }
        }
        return true
    }

    internal fun ensureListeners() {
        // Built once. The USB writer comes first, then the GtConnect instance when getInstance
        // returns non-null; this order is the delivery order.
        if (::mAppCycleListeners.isInitialized) {
            return
        }

        mAppCycleListeners = mutableListOf()

        usbWriter?.let { mAppCycleListeners.add(it) }

        var gtConnectListener: GtConnectLifecycleListener? = null

        gtConnectListener = GtConnectLifecycleListener.getInstance()

        if (gtConnectListener != null) {
            mAppCycleListeners.add(gtConnectListener)
        }
    }

    private fun installExceptionHandler() {
        // The previous default handler is read before being replaced so that
        // ChainedUncaughtHandler receives it.
        val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(
            ChainedUncaughtHandler(
                this,
                defaultExceptionHandler
            )
        )
    }

    companion object LifecycleCompanion {
        private var TAG = "JGOLifecycle"

        init {
            TAG = "JGOLifecycle"
        }

        /**
         * Examples: "1.10" vs "1.9" is positive (10 > 9); "1.2" vs "1.2.0" compares "" with "0" as
         * strings and is negative; "1.a" vs "1.b" falls back to string order.
         */
        internal fun compareVersions(a: String, b: String): Int {
            val pa = a.split('.')
            val pb = b.split('.')
            for (i in 0 until maxOf(pa.size, pb.size)) {
                val x = pa.getOrElse(i) { "" }
                val y = pb.getOrElse(i) { "" }
                val nx = x.toLongOrNull()
                val ny = y.toLongOrNull()
                val c = if (nx != null && ny != null) nx.compareTo(ny) else x.compareTo(y)
                if (c != 0) return c
            }
            return 0
        }
    }
}
