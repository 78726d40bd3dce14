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
import com.calreren.sdk.ui.tasks.TrayRenderer

/**
 * Bundles services an action needs while executing; the constructor values are fixed for this
 * context.
 */
class ActionContext(
    val appContext: AppContext,
    val appDelegate: AppDelegate,
    val propertyManager: JGOPropertyManager,
    val actionQueue: ActionQueue,
    val environment: BoxEnvironment,
    val sdkEvents: SdkEventBus,
    val sceneStack: NavigationStack,
    val animator: AnimationController,
    val loading: LoadingManager,
    val dialogs: DialogQueue,
    val videoQueue: ItemQueue,
    val igt: IGTConnectionManager?,
    val openKey: JGOOpenKey?
) {
    /**
     * These getters read ServiceContainer on every access, so they always reflect the current
     * instance rather than one captured at creation.
     */
    val infra get() = ServiceContainer.instance.infra
    val infraSettings get() = ServiceContainer.instance.actions
    val eagerFileCache: EagerFileCache get() = ServiceContainer.instance.eagerFileCache
    val keypr: JGOKeypr get() = ServiceContainer.instance.keypr
    val infraState get() = ServiceContainer.instance.dataModel
    val report: JGOReport get() = ServiceContainer.instance.report
    val tray: JGOTray get() = ServiceContainer.instance.tray
    val taskRunner: TrayRenderer get() = ServiceContainer.instance.taskScheduler
    val features get() = ServiceContainer.instance.eventBus
}
