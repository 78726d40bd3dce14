/*
 * Hosts another scene template as a subtree of this box. Setting the include attribute looks up
 * the named template in the scene's data store, destroys any scene already hosted, and builds a
 * new SceneInstance with the current content id. The content-id setter only pushes its new value
 * into the scene already hosted. Later changes to either attribute do not rebuild anything here;
 * they queue a replace-include navigation action that names this box as both source and target.
 */
package com.calreren.sdk.box

import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.NavigationAction
import com.calreren.sdk.box.params.ConstantParam
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.util.ValueConverter

/**
 * "include" gets included scene tree as its subtree, usually used to lay out scenes
 */
class IncludeBox(parameters: JGOBox.BoxParameters) : JGOBox(parameters) {
    /**
     * A null attribute leaves the hosted scene untouched, so clearing the content id does not
     * reset the id the scene already holds.
     */
    private var contentIdAttribute: JGONodeAttribute? = null
        set(attribute) {
            val oldAttr = field
            field = attribute

            // Keep the included scene's content id in sync with the attribute
            if (attribute != null) {
                includedScene?.updateContentId(ValueConverter.asString(attribute.value))
            }
        }

    var includeAttribute: JGONodeAttribute? = null
        set(attribute) {
            val oldAttr = field
            field = attribute

            if (attribute != null) {
                val includeNodeName = ValueConverter.asString(attribute.value)
                // A missing or empty name keeps the current scene. Any non-empty name always
                // builds a fresh scene, even if it matches the name already shown.
                if (includeNodeName != null && !includeNodeName.isEmpty()) {
                    val dataStore = scene.dataStore
                    val doc = dataStore.getSceneTemplate(includeNodeName)

                    // The new scene starts with whatever content id is set at this moment, so
                    // contentIdAttribute must be assigned before includeAttribute.
                    val contentId =
                        contentIdAttribute?.let { ValueConverter.asString(it.value) }
                    // The old scene is torn down before it is replaced, so at most one included
                    // scene is alive per box.
                    destroyScene(includedScene)
                    includedScene = SceneInstance(
                        this, doc, includeNodeName,
                        contentId, scene.sceneLoader
                    )
                }
            }
        }

    private var includedScene: SceneInstance? = null

    /**
     * Order matters: the content id is read first so the include setter can hand it to the
     * SceneInstance built during construction.
     */
    init {
        contentIdAttribute = JGONodeAttribute.createAttributeFromJson(
            this, JGONodeAttributeKey.BOX_INCLUDE_CONTENTID,
            parameters.json
        )

        includeAttribute = JGONodeAttribute.createAttributeFromJson(
            this, JGONodeAttributeKey.BOX_INCLUDE,
            parameters.json
        )
    }

    /**
     * This is null until a non-empty include name has been set.
     */
    override val parentScene: SceneInstance?
        get() = includedScene

    override fun isScene() = !includeName.isNullOrEmpty()

    val includeName: String?
        get() = includeAttribute?.let { ValueConverter.asString(it.value) }

    val contentId: String?
        get() = contentIdAttribute?.let { ValueConverter.asString(it.value) }

    override fun findAttribute(attrKey: JGONodeAttributeKey) = when (attrKey) {
        JGONodeAttributeKey.BOX_INCLUDE -> includeAttribute
        JGONodeAttributeKey.BOX_INCLUDE_CONTENTID -> contentIdAttribute
        // Wraps the scene held at lookup time. A later include change swaps includedScene but does
        // not update an already returned wrapper.
        JGONodeAttributeKey.BOX_INCLUDED_SCENE_INSTANCE -> ConstantParam(
            includedScene
        )
        else -> super.findAttribute(attrKey)
    }

    override fun onAttributeChanged(attr: JGONodeAttribute) {
        when (attr.key) {
            JGONodeAttributeKey.BOX_INCLUDE, JGONodeAttributeKey.BOX_INCLUDE_CONTENTID -> {
                // Notify the listener of a requested navigation to replace whatever is being
                // included with this include instance

                val newSceneName = includeName
                // For example, an include set to "" queues no action.
                if (newSceneName.isNullOrEmpty()) {
                    return
                }
                // A missing content id is sent as "", so the action always carries a non-null pair
                // of name and id.
                ActionQueue.instance.enqueue(
                    NavigationAction(
                        JGOActionType.AT_REPLACE_INCLUDE,
                        JGOCauseType.CT_UNKNOWN,
                        null,
                        ValueWithTransition(newSceneName, contentId ?: ""),
                        JGOTransition.TT_NONE,
                        this, this
                    )
                )
            }
            else -> super.onAttributeChanged(attr)
        }
    }

    override fun setAttributeValue(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            // When the attribute object is null, the value is dropped rather than passed to the
            // superclass.
            JGONodeAttributeKey.BOX_INCLUDE -> includeAttribute?.assignValue(value)
            JGONodeAttributeKey.BOX_INCLUDE_CONTENTID -> contentIdAttribute?.assignValue(value)
            else -> super.setAttributeValue(attrKey, value)
        }
    }

    override fun destroy() {
        // The guard makes repeated destroy calls no-ops. Nulling the attributes runs their
        // setters, but their null branches build nothing, so no scene is recreated during
        // teardown.
        if (!isDestroyed) {
            destroyScene(includedScene)
            includeAttribute = null
            contentIdAttribute = null
            super.destroy()
        }
    }

    private fun destroyScene(sceneToDestroy: SceneInstance?) {
        if (sceneToDestroy != null) {
            // The root box is destroyed before the scene instance that owns it.
            val rootBox = sceneToDestroy.rootBox
            rootBox?.destroy()
        }
        sceneToDestroy?.destroy()
    }

    override fun invalidateSubtree() {
        super.invalidateSubtree()
        // Sound state is re-synced on the hosted scene after invalidation. Nothing happens when no
        // scene is hosted.
        parentScene?.syncSoundActive()
    }
}
