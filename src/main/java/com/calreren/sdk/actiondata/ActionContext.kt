/*
 * Bundles what an action needs while it runs. Services passed to the constructor are held as fixed
 * references, while the getters below read ServiceContainer.container on every access. Each
 * action's execute receives one of these. Most actions shown here report completion through
 * actionQueue.complete(this).
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.NavigationStack
import com.calreren.sdk.infra.SdkEventBus
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.integration.JGOOpenKey
import com.calreren.sdk.integration.igt.IGTConnectionManager
import com.calreren.sdk.integration.keypr.JGOKeypr
import com.calreren.sdk.loading.DialogQueue
import com.calreren.sdk.loading.ItemQueue
import com.calreren.sdk.loading.LoadingManager
import com.calreren.sdk.network.EagerFileCache
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.ui.activity.JGOTray
import com.calreren.sdk.ui.animation.AnimationController
import com.calreren.sdk.refresh.VariableManager
import com.calreren.sdk.infra.Actions
import com.calreren.sdk.infra.ActionDispatcher
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.ui.tasks.JGOTrayRenderer

/**
 * The constructor is internal, so only code in this module can build a context. igt and openKey
 * may be null.
 */
class ActionContext internal constructor(
    val appContext: AppContext,
    val appDelegate: AppDelegate,
    val propertyManager: JGOPropertyManager,
    val actionQueue: ActionQueue,
    val environment: BoxEnvironment,
    val sdkEvents: SdkEventBus,
    internal val sceneStack: NavigationStack,
    val animator: AnimationController,
    internal val loading: LoadingManager,
    val dialogs: DialogQueue,
    internal val videoQueue: ItemQueue,
    val igt: IGTConnectionManager?,
    val openKey: JGOOpenKey?
) {
    /**
     * These getters are not cached, so each read returns whatever the container holds at that
     * moment.
     */
    val infra: ActionDispatcher get() = ServiceContainer.container.actionDispatcher
    internal val boxEvents: Actions get() = ServiceContainer.container.boxEventActions
    val eagerFileCache: EagerFileCache get() = ServiceContainer.container.fileCache
    /**
     * This getter may be null, so callers must handle keypr being absent.
     */
    internal val keypr: JGOKeypr? get() = ServiceContainer.container.keypr
    val sceneNavigator: SceneNavigator get() = ServiceContainer.container.sceneNavigator
    val report: JGOReport get() = ServiceContainer.container.report
    val tray: JGOTray get() = ServiceContainer.container.tray
    val trayRenderer: JGOTrayRenderer get() = ServiceContainer.container.trayRenderer
    val variables: VariableManager get() = ServiceContainer.container.variableManager
}
