/*
 * Builds the object graph for one activity by pulling shared services out of a ServiceContainer
 * and combining them with per-activity helpers into an ActivityDelegate, which callers reach
 * through activityDelegate. A single SubscriptionBag goes to the layout container, its three views
 * and the delegate, so all their subscriptions land in one bag. Properties initialize top to
 * bottom, so every helper the delegate takes is built before it.
 */
package com.calreren.sdk.ui.activity

import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.util.SubscriptionBag

internal class ActivityWiring(
        private val singletons: ServiceContainer,
        private val activity: JGOMainActivity
) {
    /**
     * Declared first because the views and the delegate below all take it as a constructor
     * argument.
     */
    private val subscriptions = SubscriptionBag()

    /**
     * Views are made in the order listed; the splash view observes the loading manager passed here
     * as singletons.loadingManager.
     */
    private val controller = TrayContainer(
            activity = activity,
            tray = singletons.tray,
            videoQueue = singletons.itemQueue,
            dialogs = singletons.dialogQueue,
            subscriptions = subscriptions,
            loadingIndicatorLayout = SplashView(activity, singletons.boxEnvironment, singletons.densityUtils,
                    singletons.propertyManager, subscriptions, singletons.loadingManager),
            rootSceneLayout = SceneContainer(activity, sceneNavigator = singletons.sceneNavigator,
                    report = singletons.report, subscriptions = subscriptions),
            trayLayout = TrayDrawerLayout(
                    activity = activity,
                    tray = singletons.tray,
                    subscriptions = subscriptions))

    /**
     * The FacebookManager, LegacyResizeWorkaround and PermissionChangeHandler below are made here
     * only to be handed to the delegate.
     */
    private val handler = FacebookManager(activity = activity, report = singletons.report)

    private val registry = LegacyResizeWorkaround()

    private val navigator = PermissionChangeHandler(
            permissions = singletons.permissionManager,
            environment = singletons.boxEnvironment)

    /**
     * Must stay below controller, handler, registry and navigator, since Kotlin runs property
     * initializers in declaration order and this one reads all four.
     */
    private val router =  ActivityDelegate(
            lifecycle = singletons.appLifecycle,
            interactionState = singletons.sdkState,
            textUtils = singletons.textUtils,
            sceneLoader = singletons.sceneNavigator,
            report = singletons.report,
            propertyManager = singletons.propertyManager,
            settings = singletons.settingsStore,
            actionHandler = singletons.actionDispatcher,
            display = singletons.densityUtils,
            activity = activity,
            workarounds = registry,
            environment = singletons.boxEnvironment,
            usbHandler = singletons.usb,
            facebook = handler,
            permissions = navigator,
            layout = controller,
            dialogs = singletons.dialogQueue,
            subscriptions = subscriptions
    )

   /**
    * The only public member, so callers reach this wiring solely through the delegate.
    */
   val activityDelegate get() = router
}
