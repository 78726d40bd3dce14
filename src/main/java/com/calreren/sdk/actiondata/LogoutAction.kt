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
    /**
     * equals compares params as well as the base ActionData state.
     */
    override fun equals(other: Any?): Boolean = this === other || other is LogoutAction && params == other.params && super.equals(other)
    fun getArg1(): String? = params?.getStringAt(1)
    fun getArg0(): String? = params?.getStringAt(0)
    fun getLoginParams(): ValueWithTransition? {
        val arg0 = getArg0()
        // Navigation back to login happens only when argument 0 is a valid scene id.
        return if (SceneNavigator.isValidSceneId(arg0)) ValueWithTransition(arg0, getArg1()) else null
    }

    @Suppress("MemberVisibilityCanPrivate")
    fun getArg3(): String? = params?.getStringAt(3)

    override fun execute(context: ActionContext) {
        context.report.logInfo(JGOReportEventType.LOGOUT, message ?: "logging out")
        // The user's logout is intentional; the one a 403 answer makes (no params) is not.
        ServiceContainer.container.sessionManager.logout(params != null)

        val toastMessage = getArg3()
        if (toastMessage != null && !toastMessage.isBlank()) {
            context.dialogs.enqueue(DialogRequest.Toast(toastMessage))
        }

        val loginParams = getLoginParams()
        // Notifications are suppressed only while completing a logout that does not return to a
        // login scene.
        val suppressNotifications = loginParams == null
        JGONodeAttribute.suppressNotifications = suppressNotifications
        ServiceContainer.container.settingsStore.setNotificationsEnabled(!suppressNotifications)
        context.actionQueue.complete(this)
        // The flag is reset right after completion so later actions notify normally.
        JGONodeAttribute.suppressNotifications = false

        if (loginParams != null) {
            // With no current scene, the login navigation is dropped silently.
            val scene = context.sceneNavigator.currentScene
            if (scene != null) {
                val almostNav = NavigationAction(JGOActionType.AT_REPLACE_ROOT_SCENE,
                                                 causeType,
                                                 ValueWithTransition(
                                                         scene.templateId,
                                                         scene.contentId),
                                                 loginParams,
                                                 transition,
                                                 box)
                context.actionQueue.enqueue(almostNav)
            }
        }
    }
}
