/*
 * Navigates to another scene by replacing the root scene, a parent scene or an included scene,
 * chosen by the action type. The destination scene, content id and target box come from a Target.
 * StaticParams fixes these values at construction, while DynamicParams reads them from the action
 * parameters on each access. execute completes the action at once when there is no activity, or
 * when the lifecycle accepts the change for sceneId. Otherwise it builds the destination and
 * renders it through one of the replace methods if that scene is ready, or starts a preview
 * network session if it is not.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.network.SceneFetcher
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.StringUtils
import org.json.simple.JSONArray

/**
 * Shared by the public constructors and copy. sceneId is the property key handed to the
 * lifecycle's changeProperty, and source is the origin used when no scene can be derived from a
 * box.
 */
class NavigationAction private constructor(
    box: JGOBox?,
    type: JGOActionType,
    val transition: JGOTransition,
    causeType: JGOCauseType,
    private val target: Target,
    private val sceneId: String? = null,
    private val source: ValueWithTransition? = null,
    val animated: Boolean = false
) : ReplaceableActionData(box, type, causeType) {

    companion object {
        private val TAG = NavigationAction::class.java.getSimpleName()

        /**
         * Reads the first entry of tokens as a string-typed node attribute of box.
         */
        fun getStringAttribute(box: JGOBox?, tokens: JSONArray): String? {
            return ADParameters.getValue(box, tokens, JGONodeAttributeValueType.NA_VT_STRING, 0, null)
        }

        /**
         * Both implementations compare by value (data classes), which lets equals on the action
         * compare targets with ==.
         */
        private interface Target {
            val targetBox: JGOBox?
            val destinationContentId: String?
            val destinationSceneId: String?
        }

        private data class StaticParams(
            override val destinationSceneId: String?,
            override val destinationContentId: String?,
            override val targetBox: JGOBox?
        ) : Target

        /**
         * Token layout: index 0 is the scene id, 1 the content id and 3 the target box; index 2
         * holds the transition name, which the ADParameters constructor reads.
         */
        private data class DynamicParams(
            private val params: ADParameters
        ) : Target {
            override val targetBox: JGOBox?
                get() {
                    // A parent-scene replacement targets the parent of the scene's root box
                    // instead of reading token 3.
                    if (params.actionType == JGOActionType.AT_REPLACE_PARENT_SCENE) {
                        return params.box.scene.rootBox.parentBox
                    } else {
                        return params.getBoxAt(3)
                    }
                }
            override val destinationContentId: String?
                get() {
                    val contentId = params.getStringAt(1)
                    // A literal "null" content id becomes a real null so that
                    // getDestinationContentId can fall back to the box's scene.
                    return contentId.takeUnless { JsonEquality.equalsCaseSensitive("null", it, false) }
                }
            override val destinationSceneId: String?
                get() = params.getStringAt(0)
        }
    }

    /**
     * The ValueWithTransition pair maps primaryValue to the scene id and secondaryValue to the
     * content id, and the scene argument becomes the action's box.
     */
    @JvmOverloads
    constructor(
        actionType: JGOActionType,
        causeType: JGOCauseType,
        sourceScene: ValueWithTransition?,
        destinationScene: ValueWithTransition?,
        transition: JGOTransition = JGOTransition.TT_NONE,
        scene: JGOBox? = null,
        box: JGOBox? = null,
        sceneId: String? = null,
        animated: Boolean = false
    ) : this(
        scene,
        actionType,
        transition,
        causeType,
        StaticParams(
            destinationScene?.primaryValue,
            destinationScene?.secondaryValue,
            if (actionType == JGOActionType.AT_REPLACE_PARENT_SCENE && scene != null) {
                // For a parent-scene replacement with a scene given, the target is the parent of
                // that scene's root box; otherwise it is the box argument, possibly null.
                scene.scene.rootBox.parentBox
            } else {
                box
            }
        ),
        sceneId,
        sourceScene,
        animated
    )

    /**
     * sceneId and source stay null here, so execute skips the lifecycle check and the origin
     * fallbacks yield null.
     */
    constructor(params: ADParameters) : this(
        params.box,
        params.actionType,
        JGOTransition.fromString(params.getStringAt(2)),
        params.causeType,
        DynamicParams(params)
    )

    /**
     * The origin is the template and content of the scene containing the target box, or source if
     * that box has no parent scene; with no target box the action completes without rendering.
     */
    private fun replaceInclude(
        destination: ValueWithTransition,
        ga: ActionContext
    ) {
        val box = getTargetBox()
        if (box != null) {
            val included = box.parentScene
            val origin = if (included != null) {
                ValueWithTransition(included.templateId, included.contentId)
            } else {
                source
            }

            ServiceContainer.container.localSceneRenderer.renderLocalScene(destination, origin, this)
        } else {
            ga.actionQueue.complete(this)
        }
    }

    /**
     * The origin is taken from the scene of the action box's parent. A target with no parent box
     * is top level, so it is handled as a root-scene replacement.
     */
    private fun replaceParentScene(
        destination: ValueWithTransition,
        ga: ActionContext
    ) {
        val root = getTargetBox()
        val scene = this.box?.parentBox
        val origin =
            if (scene != null) ValueWithTransition(scene.scene.templateId, scene.scene.contentId)
            else source

        if (root != null) {
            if (root.parentBox == null) {
                replaceRootScene(destination, ga)
            } else {
                ServiceContainer.container.localSceneRenderer.renderLocalScene(destination, origin, this)
            }
        } else {
            ga.actionQueue.complete(this)
        }
    }

    private fun replaceRootScene(
        destination: ValueWithTransition,
        ga: ActionContext
    ) {
        val tempId = destination.primaryValue
        val sceneTemplate = ga.environment.getSceneTemplate(tempId)
        if (sceneTemplate != null) {
            // The template's own id is stored in rootSceneId before the root renderer runs.
            ga.environment.setVariableValue("rootSceneId", sceneTemplate.id, true)
            ServiceContainer.container.rootSceneRenderer.renderRootScene(destination, this)
        }
    }

    public fun getSceneId(): String? {
        return target.destinationSceneId
    }

    // Falls back to the content of the box's scene when no usable content id was given.
    private fun getDestinationContentId(): String? {
        var contentId: String? = target.destinationContentId
        // Example: a content id of "null" on a box whose scene has content "c1" yields "c1"; if
        // the box has no scene, "null" is kept.
        if (!StringUtils.isNotEmpty(contentId) || JsonEquality.equalsCaseSensitive(contentId, "null", false)) {
            contentId = box?.scene?.contentId ?: contentId
        }

        return contentId
    }

    fun getDestination(): ValueWithTransition? {
        val sceneId = getSceneId()
        // A destination exists only for a scene id that SceneNavigator accepts; a null result
        // makes execute complete the action.
        if (sceneId != null && SceneNavigator.isValidSceneId(sceneId)) {
            return ValueWithTransition(getSceneId(), getDestinationContentId())
        }
        return null
    }

    override val typeName: String get() {
        val destination = getDestination()
        return StringBuilder().apply {
            append("NAV>")
            // Example: with no source and no destination the text is "NAV>;" followed by the cause
            // name.
            append(if (source != null) ">src=$source" else "")
            append(if (destination != null) ">dest=$destination" else "")
            append(";")
            append(JGOCauseType.getCauseName(causeType))
        }.toString()
    }

    override val label: String? get() {
        return getSceneId()
    }

    fun getTargetBox(): JGOBox? {
        return target.targetBox
    }

    public override fun execute(context: ActionContext) {
        // Nothing can be shown without an activity, so the action finishes immediately.
        if (!context.appDelegate.hasActivity()) {
            context.actionQueue.complete(this)
            return
        }

        val sceneId = sceneId
        // A true result from changeProperty means the lifecycle handled the navigation, so no
        // rendering happens.
        if (sceneId != null && ServiceContainer.container.appLifecycle.changeProperty(
                sceneId,
                true,
                target.destinationSceneId,
                target.destinationContentId
            )
        ) {
            context.actionQueue.complete(this)
            return
        }

        val destination = getDestination()
        if (destination != null) {
            // Only the three replace types render; any other type does nothing in this branch.
            if (context.environment.isSceneReady(destination.primaryValue)) {
                if (actionType === JGOActionType.AT_REPLACE_ROOT_SCENE) {
                    replaceRootScene(destination, context)
                } else if (actionType === JGOActionType.AT_REPLACE_PARENT_SCENE) {
                    replaceParentScene(destination, context)
                } else if (actionType === JGOActionType.AT_REPLACE_INCLUDE) {
                    replaceInclude(destination, context)
                }
            } else {
                // The scene is not ready yet, so this action is handed to a preview-mode network
                // session.
                context.infra.startNetworkSession(
                    this,
                    SceneFetcher.MODE_PREVIEW
                )
            }
        } else {
            context.actionQueue.complete(this)
        }
    }

    /**
     * animated is not part of equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is NavigationAction
                && transition == other.transition
                && source == other.source
                && target == other.target
                && sceneId == other.sceneId
                && super.equals(other)
    }

    override fun toString(): String {
        return super.toString()
    }

    /**
     * The copy keeps box, target, source and sceneId, but its animated flag is always false.
     */
    public override fun copy(): NavigationAction {
        val copy =
            NavigationAction(box, actionType, transition, causeType, target, sceneId, source, false)
        carryOverStarted(this, copy)
        return copy
    }
}
