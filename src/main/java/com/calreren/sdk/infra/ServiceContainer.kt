/*
 * Builds and holds every SDK service as one object graph, wiring each one through constructor
 * arguments, and exposes the installed graph through a static accessor. Kotlin runs property
 * initializers from top to bottom, so each service must be declared after everything it is passed.
 * Moving a declaration above one of its dependencies would hand its constructor an uninitialized,
 * null reference. Optional integrations (USB, OpenKey, cardless connect, Keypr) are decided once
 * by checks during construction and otherwise stay null. Building the container does not register
 * it: install must be called before any code that goes through container, such as
 * ActionDispatcher.instance or the dispatcher's network lookup.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.actiondata.ActionContext
import com.calreren.sdk.actiondata.ActionFactory
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.SoundController
import com.calreren.sdk.box.VariableStore
import com.calreren.sdk.box.params.JGOTextUtils
import com.calreren.sdk.infra.usb.UsbPlayerIdWriter
import com.calreren.sdk.integration.JGOOpenKey
import com.calreren.sdk.integration.OpenKeyAvailability
import com.calreren.sdk.integration.igt.IGTAvailability
import com.calreren.sdk.integration.igt.IGTConnectionManager
import com.calreren.sdk.integration.keypr.JGOKeypr
import com.calreren.sdk.integration.keypr.KeyprAvailability
import com.calreren.sdk.location.NetworkLocationManager
import com.calreren.sdk.location.beacons.BeaconFenceManager
import com.calreren.sdk.location.beacons.BeaconFenceTracker
import com.calreren.sdk.location.fences.GeofenceManager
import com.calreren.sdk.login.PreviewLoginManager
import com.calreren.sdk.loading.DialogQueue
import com.calreren.sdk.loading.ItemQueue
import com.calreren.sdk.loading.LoadingManager
import com.calreren.sdk.network.EagerFileCache
import com.calreren.sdk.network.FenceTriggerReporter
import com.calreren.sdk.network.FencesFetcher
import com.calreren.sdk.network.ImageDownloadQueue
import com.calreren.sdk.network.ImageLoader
import com.calreren.sdk.network.RequestManager
import com.calreren.sdk.network.ScenePrefetchQueue
import com.calreren.sdk.network.StartupManager
import com.calreren.sdk.notifications.FcmMessageHandler
import com.calreren.sdk.prefs.FileStore
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.prefs.StateCache
import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.refresh.SceneTimerManager
import com.calreren.sdk.refresh.VariableManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.sensor.SensorTracker
import com.calreren.sdk.share.ShareManager
import com.calreren.sdk.ui.activity.ActivityWiring
import com.calreren.sdk.ui.activity.JGOMainActivity
import com.calreren.sdk.ui.activity.JGOTray
import com.calreren.sdk.ui.animation.AnimationController
import com.calreren.sdk.ui.tasks.JGOBackgroundThreadExecutor
import com.calreren.sdk.ui.tasks.JGORootSceneRenderer
import com.calreren.sdk.ui.tasks.JGOTrayRenderer
import com.calreren.sdk.ui.tasks.LocalSceneRenderer
import com.calreren.sdk.ui.tasks.ReplicatorRenderer
import com.calreren.sdk.util.BitmapCache
import com.calreren.sdk.util.ThreadUtils

/**
 * initialProperty and properties are used only to build JGOPropertyManager; appContext is also
 * kept as a public property.
 */
class ServiceContainer(appContext: AppContext, initialProperty: JGOProperty, properties: List<JGOProperty>?) {
    val appContext: AppContext = appContext
    /**
     * Created first because SettingsStore, the background executor, NavigationStack,
     * GeofenceManager, StateCache and others all take it.
     */
    val errors: JGOErrors = JGOErrors()
    /**
     * Holds the active property, which usb reads and which most services below receive.
     */
    val propertyManager: JGOPropertyManager = JGOPropertyManager(initialProperty, properties)

    // Created on first use, only for properties that support USB
    val usb: UsbPlayerIdWriter? by lazy {
        // Evaluated the first time usb is read. sessionManager reads it during construction, so
        // the choice uses the property that is active at that moment and is never revisited.
        if (propertyManager.activeProperty.supportUSB) {
            UsbPlayerIdWriter(propertyManager)
        }
        else {
            null
        }
    }

    /**
     * Private so the same instance is shared by BoxEnvironment, DataScriptBuilder, RequestManager,
     * JGOReport and JGOInternalAppSettings without being exposed to callers.
     */
    private val deviceIdentifier: DeviceIdentifier = DeviceIdentifier()
    /**
     * Passed only to StartupManager, where it is named sceneGlobals.
     */
    val variableStore: VariableStore = VariableStore()
    /**
     * Shared by AppDelegate and AppLifecycle.
     */
    val threadUtils: ThreadUtils = ThreadUtils()
    val timeSource: TimeProvider = TimeProvider()
    internal val loadingManager: LoadingManager = LoadingManager()
    val dialogQueue: DialogQueue = DialogQueue()
    /**
     * AppDelegate is passed to nearly every service below, so it has to stay above them.
     */
    val appDelegate: AppDelegate = AppDelegate(threadUtils)
    /**
     * The single background executor, handed to ActionQueue, RequestManager, SceneNavigator and
     * the renderers.
     */
    val taskQueue: JGOBackgroundThreadExecutor = JGOBackgroundThreadExecutor(errors)
    /**
     * One InteractionState instance is shared by the dispatcher, network, notifications, navigator
     * and renderers, so a flag set through one of them is seen by all.
     */
    val sdkState = InteractionState()
    /**
     * Passed to BoxEnvironment as its display.
     */
    internal val densityUtils = Dimens()
    internal val itemQueue = ItemQueue()
    val actionFactory = ActionFactory()
    /**
     * BoxEnvironment takes this store as settings, so the store must be built first.
     */
    val settingsStore = SettingsStore(appContext, propertyManager, errors)
    val boxEnvironment = BoxEnvironment(
        propertyManager = propertyManager,
        appContext = appContext,
        appDelegate = appDelegate,
        uuid = deviceIdentifier,
        display = densityUtils,
        settings = settingsStore
    )
    /**
     * Availability is checked once. When the check fails, ActionContext receives null for openKey.
     */
    private val openKey = if (OpenKeyAvailability.isOpenKeyAvailable()) {
        JGOOpenKey(appDelegate, appContext, boxEnvironment)
    } else {
        null
    }
    val sdkEventBus = SdkEventBus()
    val sceneDataHelper = DataScriptBuilder(propertyManager, deviceIdentifier, settingsStore)
    /**
     * Internal members get mangled JVM getter names; this annotation gives Java callers the plain
     * getNavigationStack name.
     */
    @get:JvmName("getNavigationStack")
    internal val navigationStack = NavigationStack(settingsStore, appDelegate, errors)
    /**
     * Built before the permission manager, dispatcher, network and every other consumer that
     * enqueues actions.
     */
    val actionQueue = ActionQueue(appDelegate, sdkState, taskQueue, loadingManager)
    val permissionManager = PermissionManager(appDelegate, appContext, boxEnvironment, actionQueue, settingsStore)
    /**
     * Null unless cardless connect is available. It must be created after PermissionManager,
     * which it takes as a dependency.
     */
    private val igtManager = if (IGTAvailability.isCardlessConnectAvailable()) {
        IGTConnectionManager(appDelegate, appContext, boxEnvironment, permissionManager)
    } else {
        null }
    val animationManager = AnimationController()
    private val audioPlayer = SoundPlayer(appContext)
    /**
     * Gathers everything an executed action needs, including the optional igt and openKey
     * integrations. It is private here and reaches actions only through ActionDispatcher.
     */
    private val actionContext = ActionContext(
        appContext = appContext,
        appDelegate = appDelegate,
        propertyManager = propertyManager,
        actionQueue = actionQueue,
        environment = boxEnvironment,
        sdkEvents = sdkEventBus,
        sceneStack = navigationStack,
        animator = animationManager,
        loading = loadingManager,
        dialogs = dialogQueue,
        videoQueue = itemQueue,
        igt = igtManager,
        openKey = openKey,
    )
    /**
     * Created before RequestManager, which takes it as actionHandler. The dispatcher in turn
     * reaches the network through the installed container rather than through a constructor
     * argument.
     */
    val actionDispatcher = ActionDispatcher(
        appDelegate = appDelegate,
        actionQueue = actionQueue,
        settings = settingsStore,
        environment = boxEnvironment,
        interactionState = sdkState,
        executionContext = actionContext
    )
    /**
     * RequestManager comes after the dispatcher and before every service that takes it as network
     * or networkQueue.
     */
    val network = RequestManager(
        appDelegate = appDelegate,
        appContext = appContext,
        interactionState = sdkState,
        settings = settingsStore,
        actionHandler = actionDispatcher,
        propertyManager = propertyManager,
        actionQueue = actionQueue,
        executor = taskQueue,
        uuid = deviceIdentifier,
        loading = loadingManager,
        dialogs = dialogQueue
    )
    /**
     * Passed to StartupManager as eagerFileCache.
     */
    val fileCache = EagerFileCache(network, appContext)
    /**
     * JGOReport needs the network queue, so it follows RequestManager; most services after this
     * point take it.
     */
    val report = JGOReport(
        networkQueue = network,
        settings = settingsStore,
        propertyManager = propertyManager,
        sceneStack = navigationStack,
        uuid = deviceIdentifier,
        appDelegate = appDelegate
    )
    /**
     * The same tray instance is given to SceneNavigator and to both the root and tray renderers.
     */
    val tray = JGOTray(report)
    val fcmMessageHandler = FcmMessageHandler(
        appDelegate = appDelegate,
        interactionState = sdkState,
        appContext = appContext,
        report = report,
        settings = settingsStore,
        audioPlayer = audioPlayer,
        dialogs = dialogQueue
    )

    /**
     * VariableManager needs the report and the network, so it follows both. SessionManager,
     * SoundController, the navigator and the renderers take it as variableMonitor or a similar
     * name.
     */
    val variableManager = VariableManager(
        environment = boxEnvironment,
        networkManager = network,
        appDelegate = appDelegate,
        settings = settingsStore,
        actionQueue = actionQueue,
        report = report,
        errors = errors
    )
    /**
     * Receives the lazily resolved usb value, possibly null.
     */
    internal val sessionManager = SessionManager(settingsStore, variableManager, boxEnvironment, usb)
    /**
     * Needs sessionManager, so it is declared after it; null when Keypr is not available.
     */
    internal val keypr = if (KeyprAvailability.isKeyprAvailable()) {
        JGOKeypr(appDelegate, appContext, network, boxEnvironment, sessionManager)
    } else {
        null
    }

    /**
     * Passed to SceneNavigator as boxActions.
     */
    internal val boxEventActions = Actions(actionQueue, report, actionFactory)
    /**
     * One ImageLoader is shared by ImageDownloadQueue and BitmapCache.
     */
    internal val imageLoader = ImageLoader(network)
    val imageDownloadQueue = ImageDownloadQueue(appDelegate, imageLoader, boxEnvironment)
    val textUtils = JGOTextUtils(appDelegate)
    /**
     * Private here; only BeaconFenceManager receives it, as beaconTrigger.
     */
    private val beaconFenceTracker = BeaconFenceTracker(report, network)
    val scenePrefetchQueue = ScenePrefetchQueue(report, appDelegate, boxEnvironment, network)
    val startupManager = StartupManager(
        appDelegate = appDelegate,
        networkQueue = network,
        sceneDownloadQueue = scenePrefetchQueue,
        settings = settingsStore,
        variableMonitor = variableManager,
        report = report,
        sceneStack = navigationStack,
        actionQueue = actionQueue,
        eagerFileCache = fileCache,
        sceneGlobals = variableStore,
        environment = boxEnvironment,
        loading = loadingManager,
        dialogs = dialogQueue
    )
    /**
     * Private, and only StateCache receives it, as fileStore.
     */
    private val serializedFileStore = FileStore.SerializedFileStore(appContext, propertyManager, errors)
    val bitmapCache = BitmapCache(imageLoader)
    val shareManager = ShareManager(appDelegate, report, actionQueue)
    /**
     * Declared before GeofenceManager and StateCache, which both take it as beaconsManager.
     */
    val beaconFenceManager = BeaconFenceManager(
        appDelegate = appDelegate,
        interactionState = sdkState,
        appContext = appContext,
        appPermissions = permissionManager,
        settings = settingsStore,
        beaconTrigger = beaconFenceTracker,
        propertyManager = propertyManager
    )
    val fenceTriggerReporter = FenceTriggerReporter(report, network)
    /**
     * Uses the fence trigger reporter, the beacon manager and the permission manager, all declared
     * above it.
     */
    internal val geofenceManager = GeofenceManager(
        appDelegate = appDelegate,
        appContext = appContext,
        fencesTrigger = fenceTriggerReporter,
        propertyManager = propertyManager,
        beaconsManager = beaconFenceManager,
        settings = settingsStore,
        appPermissions = permissionManager,
        report = report,
        errors = errors
    )
    /**
     * Needs both the geofence manager and the beacon manager, so it comes after both; AppLifecycle
     * and JGOInternalAppSettings take it as persistentStoreLoader.
     */
    val stateCache = StateCache(
        errors = errors,
        env = boxEnvironment,
        fileStore = serializedFileStore,
        report = report,
        geofences = geofenceManager,
        beaconsManager = beaconFenceManager
    )
    /**
     * Private here; it reaches the app only through SceneNavigator, as audio.
     */
    private val soundController = SoundController(appDelegate, boxEnvironment, variableManager)
    /**
     * SceneTimerManager, the renderers, SensorTracker, PreviewLoginManager and AppLifecycle all
     * take this navigator, so they are declared after it.
     */
    val sceneNavigator = SceneNavigator(
        networkQueue = network,
        report = report,
        executor = taskQueue,
        settings = settingsStore,
        appDelegate = appDelegate,
        environment = boxEnvironment,
        interactionState = sdkState,
        actionQueue = actionQueue,
        propertyManager = propertyManager,
        startupDownloader = startupManager,
        sceneStack = navigationStack,
        actionHandler = actionDispatcher,
        backgroundImageDownloader = imageDownloadQueue,
        variableMonitor = variableManager,
        sceneDownloadQueue = scenePrefetchQueue,
        boxActions = boxEventActions,
        audio = soundController,
        textUtils = textUtils,
        tray = tray,
        loading = loadingManager
    )
    /**
     * Shared as the data provider by the root, replicator and preview renderers.
     */
    val sceneTimerManager = SceneTimerManager(appDelegate, sceneNavigator)
    /**
     * Gets both the timer manager and the variable manager as monitors, along with the bitmap
     * cache and the tray.
     */
    internal val rootSceneRenderer = JGORootSceneRenderer(
        sceneLoader = sceneNavigator,
        environment = boxEnvironment,
        backgroundExecutor = taskQueue,
        sceneStack = navigationStack,
        interactionState = sdkState,
        timerMonitor = sceneTimerManager,
        variableMonitor = variableManager,
        report = report,
        bitmapCache = bitmapCache,
        actionQueue = actionQueue,
        loading = loadingManager,
        tray = tray
    )
    /**
     * Unlike the root renderer, it takes the network queue and no timer or variable monitor.
     */
    val trayRenderer = JGOTrayRenderer(
        appDelegate = appDelegate,
        sceneLoader = sceneNavigator,
        networkQueue = network,
        environment = boxEnvironment,
        interactionState = sdkState,
        backgroundExecutor = taskQueue,
        actionQueue = actionQueue,
        report = report,
        tray = tray
    )
    /**
     * Takes no scene loader or timer monitor, only variables, the executor, the queue and the
     * report.
     */
    internal val localSceneRenderer = LocalSceneRenderer(
        appDelegate = appDelegate,
        interactionState = sdkState,
        variableMonitor = variableManager,
        environment = boxEnvironment,
        executor = taskQueue,
        actionQueue = actionQueue,
        report = report
    )
    /**
     * Shares sceneTimerManager with the root renderer.
     */
    internal val replicatorRenderer = ReplicatorRenderer(
        appDelegate = appDelegate,
        timerMonitor = sceneTimerManager,
        interactionState = sdkState,
        variableMonitor = variableManager,
        actionQueue = actionQueue,
        executor = taskQueue
    )
    /**
     * Private here; it is built after SceneNavigator because it takes the navigator.
     */
    private val sensorTracker = SensorTracker(appDelegate, sceneNavigator, appContext, propertyManager)
    /**
     * Passed to AppLifecycle as homeSceneTimeout.
     */
    internal val sessionTimer = SessionGuard(settingsStore, navigationStack, actionQueue)
    /**
     * Built late because it needs StateCache, SessionTimer and SceneNavigator.
     */
    internal val appLifecycle = AppLifecycle(
        appDelegate = appDelegate,
        report = report,
        errors = errors,
        actionQueue = actionQueue,
        propertyManager = propertyManager,
        startupDownloader = startupManager,
        sceneDownloadQueue = scenePrefetchQueue,
        sceneLoader = sceneNavigator,
        interactionState = sdkState,
        env = boxEnvironment,
        persistentStoreLoader = stateCache,
        homeSceneTimeout = sessionTimer,
        settings = settingsStore,
        threads = threadUtils,
        sceneStack = navigationStack,
        loading = loadingManager,
        usbWriter = usb
    )

    /**
     * Needs the geofence manager and the permission manager, so it follows both.
     */
    val networkLocationManager = NetworkLocationManager(
        settings = settingsStore,
        appDelegate = appDelegate,
        appPermissions = permissionManager,
        geofences = geofenceManager,
        report = report
    )

    /**
     * Shares the prefetch queue, the network and the geofences with the services above.
     */
    val fencesFetcher = FencesFetcher(
        sceneDownloadQueue = scenePrefetchQueue,
        networkQueue = network,
        geofences = geofenceManager,
        report = report
    )

    /**
     * Arguments are positional, so their order must match the PreviewLoginManager constructor.
     */
    val previewLoginManager = PreviewLoginManager(
        appDelegate,
        settingsStore,
        network,
        scenePrefetchQueue,
        imageDownloadQueue,
        sceneTimerManager,
        sceneNavigator,
        propertyManager,
        boxEnvironment,
        dialogQueue
    )

    /**
     * Gets the private deviceIdentifier as uuid, together with StateCache.
     */
    val internalSettings = JGOInternalAppSettings(
        networkQueue = network,
        report = report,
        settings = settingsStore,
        appDelegate = appDelegate,
        appContext = appContext,
        propertyManager = propertyManager,
        persistentStoreLoader = stateCache,
        uuid = deviceIdentifier
    )

    /**
     * Returns a new ActivityWiring on each call, bound to this container and the given activity.
     */
    internal fun createActivityScope(activity: JGOMainActivity): ActivityWiring = ActivityWiring(this, activity)

    companion object {
        // A single slot for the whole process; it stays null until install or setInstance is
        // called.
        private var instance: ServiceContainer? = null

        @JvmStatic
        val container: ServiceContainer
            get() = getInstance() ?: throw RuntimeException("You must first call JGOSDKDelegate.onCreate")

        // The nullable form, for callers that need to check before use.
        fun getInstance(): ServiceContainer? = instance

        fun setInstance(returnServiceContainer: ServiceContainer?) {
            instance = returnServiceContainer
        }

        // Does the same as setInstance; passing null uninstalls the container, so container throws
        // again.
        fun install(serviceContainer: ServiceContainer?) {
            setInstance(serviceContainer)
        }
    }
}
