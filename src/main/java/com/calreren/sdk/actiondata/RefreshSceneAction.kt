/*
 * Invalidates the cached scene template named by token 0 and completes at once. Token 1, the
 * content id, is used only in typeName, and equality compares the whole parameter set.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.BoxEnvironment

internal class RefreshSceneAction(
    private val params: ADParameters
) : ActionData(params) {
    override val typeName: String get() {
        return "REFRESH_SCENE>tId=$sceneId,cId=$contentId"
    }

    val sceneId: String?
        get() = params.getStringAt(0)

    val contentId: String?
        get() = params.getStringAt(1)

    override fun equals(other: Any?): Boolean {
        return other is RefreshSceneAction && params == other.params && super.equals(other)
    }

    override fun execute(context: ActionContext) {
        val sceneId = sceneId
        val sceneTemplate = BoxEnvironment.getInstance().getSceneTemplate(sceneId)
        // An unknown template id is skipped silently.
        sceneTemplate?.invalidate()
        context.actionQueue.complete(this)
    }
}
