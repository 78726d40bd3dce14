/*
 * Ends the session, shows a toast if one is given, and, when a valid login scene is configured,
 * queues a root-scene replacement that goes to it. Parameters are optional: slot 0 holds the login
 * scene id, 1 its content id, 2 the transition and 3 the toast text. With no parameters there is
 * no login navigation, and notifications end up disabled.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.loading.DialogRequest
import com.calreren.sdk.report.JGOReportEventType

class LogoutAction(private val params: ADParameters?) :
        ActionData(params?.box, JGOActionType.AT_LOGOUT) {
    private var message: String? = null
    private val transition: JGOTransition = JGOTransition.fromString(params?.getStringAt(2))

    fun setMessage(message: String?) {
        this.message = message
    }

    override val typeName get() = "LOGOUT>"
    override fun equals(other: Any?): Boolean = this === other || other is LogoutAction && params == other.params && super.equals(other)
    fun getLoginContentId(): String? = params?.getStringAt(1)
    fun getLoginSceneId(): String? = params?.getStringAt(0)
    fun getLoginParams(): ValueWithTransition? {
        val sceneId = getLoginSceneId()
        // This is null unless SceneNavigator accepts the scene id, and null also turns off the
        // login navigation below.
        return if (SceneNavigator.isValidSceneId(sceneId)) ValueWithTransition(sceneId, getLoginContentId()) else null
    }

    @Suppress("MemberVisibilityCanPrivate")
    fun getToastMessage(): String? = params?.getStringAt(3)

    override fun execute(context: ActionContext) {
        context.report.logInfo(JGOReportEventType.LOGOUT, message ?: "logging out")
        // The user's logout is intentional; the one a 403 answer makes (no params) is not.
        ServiceContainer.container.sessionManager.logout(params != null)

        val toastMessage = getToastMessage()
        if (toastMessage != null && !toastMessage.isBlank()) {
            context.dialogs.enqueue(DialogRequest.Toast(toastMessage))
        }

        val loginParams = getLoginParams()
        // Without a login target, notifications are disabled in the settings store. The global
        // suppress flag stays set only while complete runs, so whatever completing this action
        // triggers sees it, and it is reset to false straight after.
        val suppressNotifications = loginParams == null
        JGONodeAttribute.suppressNotifications = suppressNotifications
        ServiceContainer.container.settingsStore.setNotificationsEnabled(!suppressNotifications)
        context.actionQueue.complete(this)
        JGONodeAttribute.suppressNotifications = false

        // The navigation is enqueued after this action completes. It replaces the root scene,
        // going from the current scene to the login scene with the configured transition and this
        // action's cause type and box.
        if (loginParams != null) {
            val scene = context.sceneNavigator.currentScene
            // When there is no current scene, nothing is enqueued.
            if (scene != null) {
                val loginNavigation = NavigationAction(JGOActionType.AT_REPLACE_ROOT_SCENE,
                                                       causeType,
                                                       ValueWithTransition(
                                                               scene.templateId,
                                                               scene.contentId),
                                                       loginParams,
                                                       transition,
                                                       box)
                context.actionQueue.enqueue(loginNavigation)
            }
        }
    }
}
