/*
 * Replaces the content of a replicator box with the scene sceneId. A valid, non-dynamic scene id
 * must first be ready and fresh. If it is not ready, the action goes to a preview-mode network
 * session; if its template is missing or stale, to a scene-mode session. In both cases execute
 * returns without completing. Rendering then also needs an activity and a current scene, else the
 * action just completes. Finally the replicator renderer receives the action.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOReplicatorBox
import com.calreren.sdk.box.params.BoxParamExpression
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.network.SceneFetcher
import com.calreren.sdk.util.JsonEquality

internal class ReplaceReplicatorAction(
    val replicatorBox: JGOReplicatorBox,
    private val sceneId: String?,
    causeType: JGOCauseType
) : ReplaceableActionData(
    box = replicatorBox,
    mActionType = JGOActionType.AT_REPLACE_REPLICATOR,
    causeType = causeType
) {
    companion object {
        private val TAG = ReplaceReplicatorAction::class.java.getSimpleName()
    }

    override val label: String? get() = sceneId

    override fun execute(context: ActionContext) {
        if (SceneNavigator.isValidSceneId(sceneId)) {
            // A dynamic scene id is evaluated later, so it bypasses the readiness and staleness
            // checks.
            if (!BoxParamExpression.isDynamicValue(sceneId, JGONodeAttributeKey.NONE)) {
                if (!context.environment.isSceneReady(sceneId)) {
                    context.infra.startNetworkSession(this, SceneFetcher.MODE_PREVIEW)
                    return
                } else {
                    val sceneTemplate = context.environment.getSceneTemplate(sceneId)
                    if (sceneTemplate == null || sceneTemplate.isStale) {
                        // A ready scene whose template is absent or stale is fetched again in
                        // scene mode rather than preview mode.
                        context.infra.startNetworkSession(this, SceneFetcher.MODE_SCENE)
                        return
                    }
                }
            }
        }

        // With no activity or no current scene there is nothing to replace into, so the action
        // finishes.
        if (!context.appDelegate.hasActivity() || context.sceneNavigator.currentScene == null) {
            context.actionQueue.complete(this)
            return
        }

        ServiceContainer.container.replicatorRenderer.replaceReplicator(this)
    }

    override val typeName: String get() {
        return buildString {
            append("REPLACE_REPLICATOR>")
            append("tId= ${sceneId ?: "null"}")
            append(",mRepBox= ${replicatorBox.toString()}")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other is ReplaceReplicatorAction) {
            // The replicator box must be the same instance, while scene ids are compared through
            // JsonEquality.
            return this.replicatorBox === other.replicatorBox
                    && JsonEquality.equalsCaseSensitive(sceneId, other.sceneId, true)
                    && super.equals(other)
        }

        return false
    }

    /**
     * The copy reuses the same replicator box instance, so it stays equal to the original.
     */
    override fun copy(): ReplaceReplicatorAction {
        return ReplaceReplicatorAction(
            replicatorBox = replicatorBox,
            sceneId = sceneId,
            causeType = causeType
        ).also {
            carryOverStarted(this, it)
        }
    }
}
