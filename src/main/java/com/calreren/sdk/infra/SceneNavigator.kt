/*
 * SceneNavigator owns the current root scene and carries out scene changes. It builds scenes and
 * registers their timer, shake and hardware-button boxes, reloads scenes by starting a
 * SceneFetcher, and finishes a switch by swapping views and recording the route. After each
 * finished switch it checks for a pending URL-scheme target first, then a push target, and only if
 * neither was queued does it start the new scene's loading work. handleIntent must fill
 * intentParams before a switch finishes for the URL-scheme check to see them. The settings network
 * ids carry the push target between calls.
 */
package com.calreren.sdk.infra

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.JGONavigateBack
import com.calreren.sdk.actiondata.NavigationAction
import com.calreren.sdk.actiondata.ReplaceReplicatorAction
import com.calreren.sdk.actiondata.TrayAction
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.ShakeBox
import com.calreren.sdk.box.HardwareButtonBox
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOReplicatorBox
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.SceneInstance
import com.calreren.sdk.box.SoundController
import com.calreren.sdk.box.SwipeBox
import com.calreren.sdk.box.params.JGOTextUtils
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.login.PreviewLoginManager
import com.calreren.sdk.loading.LoadingManager
import com.calreren.sdk.network.ImageDownloadQueue
import com.calreren.sdk.network.RequestManager
import com.calreren.sdk.network.SceneFetcher
import com.calreren.sdk.network.ScenePrefetchQueue
import com.calreren.sdk.network.StartupManager
import com.calreren.sdk.notifications.FcmMessageHandler
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.refresh.SceneTimerManager
import com.calreren.sdk.refresh.VariableManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.ui.activity.JGOTray
import com.calreren.sdk.ui.activity.StatusBarTheme
import com.calreren.sdk.ui.activity.UiThreadHelper
import com.calreren.sdk.ui.tasks.JGOBackgroundThreadExecutor
import com.calreren.sdk.ui.view.BoxViewBinding
import com.calreren.sdk.ui.view.InteractionHelper
import com.calreren.sdk.util.EventSource
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.QueryParser
import com.calreren.sdk.util.ValueSubject
import com.calreren.sdk.util.subscribeValue

/**
 * All collaborators arrive through the internal constructor, and most are exposed as vals for
 * other SDK classes to reach through this navigator.
 */
class SceneNavigator internal constructor(
    private val networkQueue: RequestManager,
    private val report: JGOReport,
    private val executor: JGOBackgroundThreadExecutor,
    val settings: SettingsStore,
    val appDelegate: AppDelegate,
    val environment: BoxEnvironment,
    val interactionState: InteractionState,
    val actionQueue: ActionQueue,
    val propertyManager: JGOPropertyManager,
    val startupDownloader: StartupManager,
    private val sceneStack: NavigationStack,
    private val actionHandler: ActionDispatcher,
    val backgroundImageDownloader: ImageDownloadQueue,
    val variableMonitor: VariableManager,
    private val sceneDownloadQueue: ScenePrefetchQueue,
    val boxActions: Actions,
    internal val audio: SoundController,
    val textUtils: JGOTextUtils,
    private val tray: JGOTray,
    private val loading: LoadingManager
) {
    /**
     * Read from ServiceContainer on every access rather than stored, so it always reflects the
     * container's current timer manager.
     */
    val boxManager: SceneTimerManager
        get() = ServiceContainer.container.sceneTimerManager
    /**
     * Holds the most recent fetcher started by reloadScene; it is not set back to null after a
     * cancel, so cancelling again cancels the same fetcher.
     */
    private var pendingNavigation: SceneFetcher? = null

    /**
     * Backs both rootSceneFlow and currentScene, so posting here changes what every later
     * currentScene read returns.
     */
    private val rootSceneHolder = ValueSubject<RootSceneSwitch?>(null)
    val rootSceneFlow: EventSource<RootSceneSwitch?> = rootSceneHolder
    val currentScene: SceneInstance? get() = rootSceneHolder.value?.newRootScene

    /**
     * Kept free of duplicates by addSwipeBox.
     */
    private val swipeBoxes = ArrayList<SwipeBox>()
    private var shakeBox: ShakeBox? = null
    private var hwButtonBox: HardwareButtonBox? = null

    /**
     * Either cleared or replaced wholesale by handleIntent; applyUrlSchemeNavigation also writes
     * navToSceneKey into it as a marker.
     */
    private var intentParams: MutableMap<String, String> = HashMap()

    /**
     * Registers a RootSceneObserver for this navigator on the app cycle events as soon as it is
     * built.
     */
    init {
        appDelegate.appCycleEvents.subscribeValue(RootSceneObserver(this))
    }

    /**
     * Value posted to rootSceneHolder; newRootScene is what currentScene returns while this switch
     * is current.
     */
    data class RootSceneSwitch(
        val newRootScene: SceneInstance,
        val sceneData: ValueWithTransition,
        val navData: NavigationAction,
        val navToNewScene: Boolean,
        val renderStartTime: Long
    )

    /**
     * Describes one view swap; fromView is nullable, and swapViews and detachView skip their work
     * when it is null.
     */
    class SceneSwitch(
        val fromView: View?,
        val toView: View,
        val navData: NavigationAction,
        val newScene: SceneInstance,
        val reuseView: Boolean,
        val animated: Boolean
    ) {
        /**
         * Same switch with reuseView forced to false; finishSceneSwitch passes reuseView to
         * applyRootSceneNavigation as shouldDispose, so the copy keeps the scene timer lists from
         * being cleared.
         */
        fun copyWithoutReuse(): SceneSwitch = SceneSwitch(
            fromView = fromView,
            toView = toView,
            navData = navData,
            newScene = newScene,
            reuseView = false,
            animated = animated
        )
    }

    /**
     * currentScene still returns the old scene here, so its root box and then the scene itself are
     * destroyed before the new switch is posted and observers see it.
     */
    fun setRootSceneSwitch(data: RootSceneSwitch) {
        currentScene?.apply {
            rootBox.destroy()
            destroy()
        }
        rootSceneHolder.post(data)
    }

    /**
     * Adding the same box twice leaves a single entry.
     */
    fun addSwipeBox(swipeBox: SwipeBox) {
        if (!swipeBoxes.contains(swipeBox)) {
            swipeBoxes.add(swipeBox)
        }
    }

    fun removeSwipeBox(swipeBox: SwipeBox) {
        swipeBoxes.remove(swipeBox)
    }

    /**
     * Clears only when the given box is the registered one, so an old box detaching late cannot
     * remove a newer registration.
     */
    fun clearShakeBox(shakeBox: ShakeBox) {
        if (this.shakeBox != null && this.shakeBox == shakeBox) {
            this.shakeBox = null
        }
    }

    /**
     * A null argument is ignored, so binding a box that has no shake box keeps whichever shake box
     * was registered before.
     */
    fun setShakeBox(shakeBox: ShakeBox?) {
        shakeBox?.let {
            this.shakeBox = shakeBox
        }
    }

    fun clearHwButtonBox(hwBtnBox: HardwareButtonBox) {
        if (hwButtonBox != null && hwButtonBox == hwBtnBox) {
            hwButtonBox = null
        }
    }

    fun setHwButtonBox(hwBtnBox: HardwareButtonBox?) {
        hwBtnBox?.let {
            this.hwButtonBox = hwBtnBox
        }
    }

    /**
     * Builds a scene with no parent, binds its root box (timers plus shake and hardware-button
     * boxes) and then notifies the root box that it appeared; the timestamp read below is
     * discarded.
     */
    fun createScene(template: JGOSceneTemplate?, contentId: String?): SceneInstance {
        val templateId = template?.id
        val scene = SceneInstance(
            null, template, templateId, contentId, this
        )
        System.currentTimeMillis()
        bindBox(scene.rootBox) // init scene with root box
        scene.rootBox.notifyAppeared()
        return scene
    }

    /**
     * Each timer box of the given box is added to the timer manager or restarted if already
     * present.
     */
    private fun registerBoxBindings(box: JGOBox) {
        for (actionBox in box.getTimerBoxes()) {
            boxManager.addOrRestartTimer(actionBox)
        }
    }

    fun bindBox(box: JGOBox) {
        registerBoxBindings(box)
        setShakeBox(box.getShakeBox())
        setHwButtonBox(box.getHwBtnBox())
    }

    /**
     * Tray case: when an activity exists and the scene is the tray's active scene, it refetches as
     * a TrayAction that uses the tray's current edge and height. Image downloads resume 100 ms
     * later, and the non-tray path below is skipped.
     */
    fun reloadScene(sceneToReload: SceneInstance) {
        if (appDelegate.activity != null && sceneToReload === tray.activeScene) {
            val action = TrayAction(
                sceneToReload.rootBox, JGOCauseType.CT_TTL,
                tray.edge, tray.height,
                sceneToReload.templateId, sceneToReload.contentId, true
            )
            networkQueue.cancelFetchTags()
            cancelPendingNavigation()
            pendingNavigation = SceneFetcher(networkQueue, environment).apply {
                loadAction(action, SceneFetcher.MODE_SCENE)
            }
            Handler().postDelayed({ backgroundImageDownloader.resume() }, 100)
            return
        }

        // Identity comparison, so only the exact root scene object counts as root.
        val isRootScene = sceneToReload === currentScene
        // A scene with a template reloads by its templateId, and an included scene reloads by its
        // parent box's includeName; when the id is null nothing is refetched.
        val sceneId: String? = if (sceneToReload.template != null) {
            sceneToReload.templateId
        } else {
            sceneToReload.parentBox?.includeName
        }
        // Timers are reactivated and this scene's timers are dropped before the refetch, so stale
        // timers do not fire against the old scene.
        if (sceneId != null) {
            boxManager.activate()
            boxManager.removeSceneTimers(sceneToReload)

            val newDest = ValueWithTransition(sceneId, sceneToReload.contentId)
            // The root scene is replaced as the root with no parent target, while an included
            // scene is replaced inside its parentBox; both use TT_NONE and the same id pair as
            // source and destination.
            val navData = NavigationAction(
                if (isRootScene) {
                    JGOActionType.AT_REPLACE_ROOT_SCENE
                } else {
                    JGOActionType.AT_REPLACE_INCLUDE
                },
                JGOCauseType.CT_TTL,
                newDest,
                ValueWithTransition(sceneId, sceneToReload.contentId), JGOTransition.TT_NONE,
                sceneToReload.rootBox,
                if (isRootScene) {
                    null
                } else {
                    sceneToReload.parentBox
                }
            )
            // Outstanding fetch tags and the previous fetcher are cancelled first, so only the
            // newly stored fetcher is tracked.
            networkQueue.cancelFetchTags()
            cancelPendingNavigation()
            pendingNavigation = SceneFetcher(networkQueue, environment).apply {
                loadAction(navData, SceneFetcher.MODE_SCENE)
            }
        }
    }

    /**
     * For example, a templateId of "-1" or an empty one returns at once; otherwise a replace is
     * queued only when the root box's grandparent is a replicator box.
     */
    fun queueReplicatorRefresh(sceneToReload: SceneInstance) {
        if (!isValidSceneId(sceneToReload.templateId)) {
            return
        }

        val parentBox = sceneToReload.rootBox.parentBox?.parentBox
        if (parentBox is JGOReplicatorBox) {
            actionQueue.enqueue(
                ReplaceReplicatorAction(parentBox, sceneToReload.templateId, JGOCauseType.CT_TTL)
            )
        }
    }

    fun cancelPendingNavigation() {
        pendingNavigation?.cancelRequests()
    }

    /**
     * Drops intent params, the pending fetch and every registered swipe, shake and hardware-button
     * box, and marks the app settings uninitialized; the root scene itself stays posted.
     */
    fun reset() {
        intentParams.clear()
        onReset()
        cancelPendingNavigation()
        swipeBoxes.clear()
        shakeBox = null
        hwButtonBox = null
        JGOInternalAppSettings.getInstance().setInitialized(false)
    }

    fun onReset() {}

    /**
     * With TT_NONE the switch finishes synchronously; any other transition is handed to the
     * animation manager's runSceneTransition.
     */
    fun switchScene(sceneSwitch: SceneSwitch) {
        val transition = sceneSwitch.navData.transition
        if (transition == JGOTransition.TT_NONE) {
            finishSceneSwitch(sceneSwitch)
        } else {
            val scaler = ServiceContainer.container.animationManager
            scaler.runSceneTransition(sceneSwitch, transition)
        }
    }

    /**
     * Order matters: splash hidden, views swapped, then either the root navigation is applied
     * (animated) or the old view is detached. Pending flags are cleared and the action is marked
     * complete, and only then are follow-up navigations checked.
     */
    fun finishSceneSwitch(sceneSwitch: SceneSwitch) {
        appDelegate.activity

        loading.hideSplash()

        swapViews(sceneSwitch.fromView, sceneSwitch.toView)
        if (sceneSwitch.animated) {
            applyRootSceneNavigation(sceneSwitch.navData, sceneSwitch.reuseView)
        } else {
            detachView(sceneSwitch.fromView)
        }
        currentScene?.let { it.rootBox.observer.updateFromBox() }
        interactionState.isSceneChangePending = false
        interactionState.isNavigationPending = false
        actionQueue.complete(sceneSwitch.navData)
        // Short-circuits, so push ids are consulted only when no URL-scheme navigation was queued;
        // loading of the new scene runs only if neither queued one.
        if (!applyUrlSchemeNavigation() && !applyPushNavigation()) {
            if (currentScene != null) {
                clearStaleIntentParams()
                // Example: push ids "A"/"1" while the current scene is template "A" with content
                // "1", so the ids are cleared and the same push is not applied again.
                if (isSceneMatchingSettings()) {
                    settings.setNetworkIds(null, null, null)
                }
            }
            scheduleSceneLoad(sceneSwitch.newScene)
        }
    }

    /**
     * Resumes image downloads after 100 ms, starts scene timers, tells the prefetch queue the
     * scene is visible and starts preview polling.
     */
    private fun scheduleSceneLoad(scene: SceneInstance) {
        Handler().postDelayed({ backgroundImageDownloader.resume() }, 100)
        boxManager.start()
        sceneDownloadQueue.onSceneVisible(scene)
        PreviewLoginManager.getInstance().startPreviewPolling()
    }

    /**
     * The outgoing view is hidden and, if it is a ViewGroup, its interaction bindings are unbound
     * before its children are removed.
     */
    private fun swapViews(fromView: View?, toView: View) {
        fromView?.let {
            it.visibility = View.GONE
            if (it is ViewGroup) {
                it.clearDisappearingChildren()
                it.clearAnimation()
                InteractionHelper.unbindTree(it)
                it.removeAllViews()
            }
        }

        toView.visibility = View.VISIBLE
    }

    /**
     * Removes the view's resolved container from its parent; a container with no parent is left as
     * is.
     */
    private fun detachView(view: View?) {
        view?.let {
            val container = BoxViewBinding.resolveView(it)
            val parent = container.parent as ViewGroup?
            parent?.removeView(container)
        }
    }

    /**
     * Closes the tray, optionally clears timer scene lists, and records the current scene's route
     * in the report and the navigation stack. It marks that content read, cancels notifications
     * for the route and clears any pending action.
     */
    private fun applyRootSceneNavigation(
        navData: NavigationAction,
        shouldDispose: Boolean
    ) {
        tray.close()

        if (shouldDispose) {
            boxManager.clearSceneLists()
        }
        currentScene?.let { scene ->
            val destRoute = ValueWithTransition(
                scene.templateId, scene.contentId, navData.transition
            )
            report.setCurrentScene(destRoute)

            // An animated navigation clears the stack first, so the new route becomes its only
            // entry.
            if (navData.animated) {
                sceneStack.clear()
                settings.setNeedsSync(false)
            }

            sceneStack.navigate(destRoute)

            variableMonitor.setContentRead(scene.contentId, true)

            FcmMessageHandler.cancelScene(destRoute)
        }

        actionHandler.setPendingAction(null)

        // Requires a live activity. Without one the activity-bound work below is skipped.
        val activity = appDelegate.activity ?: return
        UiThreadHelper.postToUiThread(activity)
        // The stored density value acts as the saved brightness, and 0f means nothing is saved.
        val origBrightness = settings.getDensity()
        if (origBrightness != 0f) {
            // we have a stored density AND brightness was overridden
            val window = activity.window
            val attrs = window.attributes
            // Restores only when the window is at full override; the stored value is reset to 0f
            // first, so the restore happens once.
            if (attrs.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL) {
                settings.setDensity(0f)
                appDelegate.runOnUiThreadOrPost {
                    try {
                        attrs.screenBrightness = origBrightness
                        window.setAttributes(attrs)
                    } catch (e: Exception) {
                        reportError(e)
                    }
                }
            }
        }
        // Falls back from the scene template's theme to the stored setting, and then to LIGHT.
        val sceneStatusBarTheme = currentScene?.template?.statusBarTheme
        val statusBarTheme = sceneStatusBarTheme
            ?: SettingsStore.getInstance().getStatusBarTheme()
                ?: StatusBarTheme.LIGHT

        Dimens.instance.setStatusBarTheme(activity, statusBarTheme)
        Dimens.instance.setStatusBarColor(activity, propertyManager.activeProperty.navigationBarColor)
    }

    /**
     * Does nothing unless isScrollLocked is true; a registered hardware-button box gets onBack,
     * and otherwise a navigate-back action is queued.
     */
    fun handleHwButtonPress() {
        if (!interactionState.isScrollLocked) {
            return
        }
        hwButtonBox?.apply {
            boxActions.onBack(this)
            return
        }
        actionQueue.enqueue(
            JGONavigateBack(null, JGOCauseType.CT_BUTTON_PRESS)
        )
    }

    /**
     * Follows the same gate as the hardware button; a registered shake box gets onShake, and
     * otherwise the debug dialog is shown.
     */
    fun handleShakeAction() {
        if (!interactionState.isScrollLocked) {
            return
        }
        shakeBox?.apply {
            boxActions.onShake(this)
            return
        }
        JGOInternalAppSettings.getInstance().showDebugDialog()
    }

    fun pauseCurrentScene() {
        currentScene?.rootBox?.pause()
    }

    /**
     * Params are cleared on every call. A "notification" URI stores sceneId, contentId and
     * smsKeyword in settings only when both ids are present; Uri.getQueryParameter throws
     * UnsupportedOperationException for non-hierarchical URIs, and that is reported.
     */
    fun handleIntent(intent: Intent?) {
        intentParams.clear()
        intent?.data?.apply {
            if (!scheme.isNullOrEmpty() && scheme == "notification") {
                var sceneId: String? = null
                var contentId: String? = null
                var smsKeyword: String? = null
                try {
                    sceneId = getQueryParameter("sceneId")
                    contentId = getQueryParameter("contentId")
                    smsKeyword = getQueryParameter("smsKeyword")
                } catch (e: UnsupportedOperationException) {
                    reportError(e)
                }
                if (sceneId != null && contentId != null) {
                    settings.setNetworkIds(sceneId, contentId, smsKeyword)
                }
            } else if (JsonEquality.equalsCaseSensitive(
                    scheme,
                    propertyManager.activeProperty.propertyCode,
                    false
                )
            ) {
                // When the URI has an empty query, the host string is parsed as the query instead.
                val queryString = query
                val queryParams: String? = if (queryString.isNullOrEmpty()) host else queryString
                intentParams = QueryParser.parseQuery(queryParams, true)
            }
        }
    }

    /**
     * Returns a copy, so callers can change it without touching intentParams; routing keys and the
     * marker are stripped.
     */
    fun getFilteredIntentParams(): HashMap<String, String> {
        val params = HashMap<String, String>(intentParams)
        params.remove("sceneId")
        params.remove("contentId")
        params.remove(navToSceneKey)
        return params
    }

    // Once we navigate to the scene navToSceneKey is added so we
    // don't navigate to the scene again
    internal fun applyUrlSchemeNavigation(): Boolean {
        // Example: params {sceneId "B", contentId "7"} with current scene "A" set the marker and
        // queue a root replace. The next finished switch then sees the marker and returns false,
        // and if the current scene is already "B" nothing is queued.
        var shouldNavigate = intentParams.size > 0 && !intentParams.containsKey(
            navToSceneKey
        )
        val sceneId = intentParams["sceneId"]
        if (shouldNavigate && sceneId.isNullOrEmpty()) {
            shouldNavigate = false
        }
        if (shouldNavigate) {
            shouldNavigate = currentScene == null ||
                !JsonEquality.equalsCaseSensitive(sceneId, currentScene?.templateId, true)
        }

        if (shouldNavigate) {
            intentParams[navToSceneKey] = "true"
            actionQueue.resetThrottle()
            actionQueue.enqueue(
                NavigationAction(
                    JGOActionType.AT_REPLACE_ROOT_SCENE,
                    JGOCauseType.CT_URL_SCHEME, sceneStack.peekTop(),
                    ValueWithTransition(
                        intentParams["sceneId"],
                        intentParams["contentId"]
                    )
                )
            )
        }
        return shouldNavigate
    }

    /**
     * Navigates when a network id is stored. When the tower id is null or matches the active
     * property code and a scene is showing, it skips if that scene already has the stored template
     * and cell ids. A differing tower always navigates, and is passed along as sceneId.
     */
    internal fun applyPushNavigation(): Boolean {
        val networkId = settings.getNetworkId()
        val assignedTower = settings.getTowerId()
        var shouldNavigate = !networkId.isNullOrEmpty()
        if (shouldNavigate &&
            (assignedTower == null || assignedTower.equals(propertyManager.activePropertyCode, ignoreCase = true)) &&
            currentScene != null
        ) {
            val cellId = settings.getCellId()
            if (JsonEquality.equalsCaseSensitive(currentScene?.templateId, networkId, false) &&
                JsonEquality.equalsCaseSensitive(currentScene?.contentId, cellId, false)
            ) {
                shouldNavigate = false
            }
        }

        if (shouldNavigate) {
            actionQueue.resetThrottle()
            val navData = NavigationAction(
                JGOActionType.AT_REPLACE_ROOT_SCENE,
                JGOCauseType.CT_PUSH,
                sceneStack.peekTop(),
                ValueWithTransition(settings.getNetworkId(), settings.getCellId()),
                sceneId = assignedTower
            )
            actionQueue.enqueue(navData)
        }
        return shouldNavigate
    }

    /**
     * Drops the URL-scheme params once the current scene no longer matches their sceneId, so they
     * are not reapplied to a later scene.
     */
    private fun clearStaleIntentParams() {
        if (intentParams.size > 0) {
            val intentSceneId = intentParams["sceneId"]
            if (!JsonEquality.equalsCaseSensitive(
                    currentScene?.templateId,
                    intentSceneId,
                    true
                )
            ) {
                intentParams.clear()
            }
        }
    }

    /**
     * True only when a scene is showing and both its template and content ids equal the stored
     * network and cell ids.
     */
    private fun isSceneMatchingSettings(): Boolean {
        return if (currentScene == null) {
            false
        } else {
            JsonEquality.equalsCaseSensitive(
                currentScene?.templateId,
                settings.getNetworkId(),
                false
            ) && JsonEquality.equalsCaseSensitive(
                currentScene?.contentId,
                settings.getCellId(),
                false
            )
        }
    }

    /**
     * Function object that closes the tray when invoked.
     */
    inner class TrayCloser : () -> Unit {
        override fun invoke() {
            tray.close()
        }
    }

    companion object Companion {
        /**
         * Marker written into intentParams after a URL-scheme navigation and removed from filtered
         * params.
         */
        private var navToSceneKey = "has_navto_sceneid"
        private val logTag = (SceneNavigator::class.java).simpleName

        /**
         * Null, empty and the literal "-1" are all rejected.
         */
        fun isValidSceneId(templateId: String?): Boolean {
            return !(templateId.isNullOrEmpty() || "-1" == templateId)
        }

        /**
         * Returns the navigator held by ServiceContainer.
         */
        fun getInstance(): SceneNavigator {
            return ServiceContainer.container.sceneNavigator
        }
    }
}
