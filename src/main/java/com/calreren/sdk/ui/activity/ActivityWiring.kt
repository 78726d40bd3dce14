package com.calreren.sdk.ui.activity

import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.util.SubscriptionBag

internal class ActivityWiring(
        private val singletons: ServiceContainer,
        private val activity: JGOMainActivity
) {
    /**
     * One bag is handed to every component built here, so all their subscriptions share one
     * lifetime.
     */
    private val subscriptions = SubscriptionBag()

    /**
     * Views are made in the order listed; the splash view observes the loading manager passed here
     * as singletons.locationState.
     */
    private val controller = JGOTrayContainer(
            activity = activity,
            tray = singletons.tray,
            session = singletons.sessionState,
            location = singletons.location,
            subscriptions = subscriptions,
            splashView = SplashView(activity, singletons.environment, singletons.display, singletons.propertyManager,
                    subscriptions, singletons.locationState),
            frameView = SceneContainer(activity, environment = singletons.environment,
                    display = singletons.display, dataModel = singletons.dataModel,
                    sdkState = singletons.sdkState, jsBridge = singletons.jsBridge,
                    report = singletons.report, location = singletons.locationState,
                    subscriptions = subscriptions),
            drawerLayout = TrayDrawerLayout(
                    activity = activity,
                    tray = singletons.tray,
                    subscriptions = subscriptions))

    /**
     * Built before the router because it is passed to it.
     */
    private val handler = FacebookManager(activity = activity, report = singletons.report)

    private val registry = LegacyResizeWorkaround()

    private val navigator = PermissionChangeHandler(
            permissions = singletons.permissions,
            environment = singletons.environment,
            pushManager = singletons.pushManager,
            settings = singletons.settings,
            analyticsTracker = singletons.analyticsManager,
            scanner = singletons.scanner,
            notificationPermissionManager = singletons.notificationPermissionManager)

    /**
     * Declared last because it takes the container, Facebook manager, resize object and permission
     * handler built above; property initialisers run in order, so moving it up would pass null
     * values.
     */
    private val router =  ActivityDelegate(
            trayState = singletons.trayState,
            state = singletons.sdkState,
            textUtils = singletons.textUtils,
            dataModel = singletons.dataModel,
            report = singletons.report,
            properties = singletons.propertyManager,
            settings = singletons.settings,
            pushManager = singletons.pushManager,
            display = singletons.display,
            activity = activity,
            getRegistry = registry,
            environment = singletons.environment,
            usbHandler = singletons.usbHandler,
            facebookManager = handler,
            permissionChangeHandler = navigator,
            trayContainer = controller,
            location = singletons.location,
            subscriptions = subscriptions
    )

   /**
    * Only the router leaves this class; the other parts are reached through it.
    */
   val activityDelegate get() = router
}
