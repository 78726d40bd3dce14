/*
 * Holds the state of one scene built from a template: boxes registered by id, its variables, its
 * child scenes and a SoundPlayer. On construction it links itself under the parent box's scene, or
 * becomes its own root. It then registers each template variable with the navigator's variable
 * monitor according to its source, applies the content id, and builds the root box last.
 * Content-sourced variables are also stored under a key prefixed with the content id, and
 * getVariable redirects plain names to that entry. updateContentId drops the old observers and
 * reloads those entries, and destroy tears everything down recursively and unlinks the scene from
 * its parent.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.refresh.Activatable
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.ValueConverter
import java.util.Collections
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Represents an individual instance of a scene created from a JGOSceneTemplate object
 */
class SceneInstance(
    val parentBox: IncludeBox?,
    sceneTemplate: JGOSceneTemplate?,
    initialTemplateId: String?,
    initialContentId: String?,
    val sceneLoader: SceneNavigator
) : Activatable {
    /**
     * Taken from a counter shared by all instances and increased once per construction; it is only
     * read by toString.
     */
    val instanceId = instanceCounter++
    /**
     * Sound manager instance associated with this scene instance
     */
    val soundManager = SoundPlayer(sceneLoader.appDelegate, sceneLoader.audio)
    /**
     * destroy iterates this set while each child removes itself from it, which works because
     * CopyOnWriteArraySet iterates over a snapshot.
     */
    val childScenes = CopyOnWriteArraySet<SceneInstance>()
    /**
     * The map is synchronized, and multi-step operations also lock it explicitly.
     */
    private val _boxesById: MutableMap<String, JGOBox> =
        Collections.synchronizedMap(mutableMapOf())  // <box id, box>
    val boxesById: Map<String, JGOBox> get() = _boxesById

    private val _variables: MutableMap<String, JGOVariable> =
        Collections.synchronizedMap(mutableMapOf<String, JGOVariable>())
    val variables: Map<String, JGOVariable> get() = _variables

    val parentScene: SceneInstance?
    val rootScene: SceneInstance
    /**
     * Makes destroy run only once and forces isVisible to false afterwards.
     */
    private var destroyed = false
    var isRendered = false
    val templateId: String?
    /**
     * Template this scene instance was created from
     */
    val template: JGOSceneTemplate?
    private val renderedAttribute: JGONodeAttribute
    var contentId: String? = null
        private set
    val rootBox: JGOBox

    init {
        if (parentBox == null) {
            parentScene = null
            rootScene = this
        } else {
            parentScene = parentBox.scene
            parentScene.addChildScene(this)
            rootScene = parentScene.rootScene
        }

        // A root scene starts unrendered; a nested scene starts rendered only when its parent box
        // has replicant data.
        isRendered = parentBox?.replicantDataPresent == true

        // init template
        if (sceneTemplate != null) {
            templateId = sceneTemplate.id
            // Only the values' keys are used; each one is looked up in the data store and
            // registered.
            sceneTemplate.variables?.entries?.forEach {
                val variableKey = it.value
                registerVariable(variableKey.key)
            }
            template = sceneTemplate
        } else {
            templateId = initialTemplateId
            template = null
        }
        // contentId is still null here, so registerVariable skipped content variables. If the ids
        // differ, this call loads those variables under the initial content id.
        updateContentId(initialContentId)

        renderedAttribute =
            JGONodeAttribute.createAttribute(null, JGONodeAttributeKey.SCENE_IS_RENDERED)
        val sceneStartTime = System.currentTimeMillis()
        // The root box is built last, so boxes created now can already see the registered
        // variables and the content id.
        rootBox = BoxFactory.createBox(this, parentBox, template?.getRootBoxJsonObject())
    }

    /**
     * A root scene is always active; a nested scene follows its parent box's visibility in the
     * hierarchy.
     */
    override fun isActive() = parentBox?.isVisibleInHierarchy ?: true

    override fun toString(): String = String.format(
        "SceneInstance(templateId=%s, instanceId=%s, contentId=%s)",
        templateId,
        instanceId,
        contentId
    )

    val isVisible: Boolean get() = !destroyed && ValueConverter.asBooleanOrFalse(renderedAttribute.value)

    /**
     * Gets associated data store
     */
    val dataStore: BoxEnvironment get() = sceneLoader.environment

    /**
     * Only a change to inactive has an effect: the sound player stops all its streams.
     */
    fun syncSoundActive() {
        soundManager.onActiveChanged(isActive())
    }

    /**
     * Null or empty names give null. For example, if "score" is a CONTENT variable and contentId
     * is "c1", the entry under JGOVariable.prefixedName("score", "c1") is returned, which can be
     * null if it was never loaded. Names containing "/" are returned as stored.
     */
    fun getVariable(name: String?): JGOVariable? {
        if (name.isNullOrEmpty()) {
            return null
        }

        synchronized(_variables) {
            var variable: JGOVariable? = _variables[name]
            if (variable != null) {
                // check for any content specific variables
                if (variable.source === JGOVariable.VariableSource.CONTENT && !name.contains("/")) {
                    // variable is content specific, look up the entry for the current content ID
                    val contentScopedKey: String = JGOVariable.prefixedName(name, this.contentId)
                    variable = _variables[contentScopedKey]
                }
            }
            return variable
        }
    }

    /**
     * Sound is released first, then every variable's observers and listeners are detached before
     * the map is cleared. Children are destroyed next, each removing itself from childScenes, and
     * finally this scene unlinks from its parent.
     */
    @Synchronized
    fun destroy() {
        if (destroyed) return

        destroyed = true
        soundManager.release()

        synchronized(_variables) {
            for ((_, value) in _variables) {
                releaseVariable(value)
            }
            _variables.clear()
        }
        contentId = null
        _boxesById.clear()

        childScenes.forEach {
            it.destroy()
        }
        childScenes.clear()

        parentScene?.run {
            removeChildScene(this@SceneInstance)
        }
    }

    /**
     * Set content ID for this scene instance. Updates variable listeners.
     */
    fun updateContentId(newContentId: String?) {
        // If the ids are equal, observers and loaded variables stay unchanged.
        val equal = JsonEquality.equalsCaseSensitive(contentId, newContentId, true)
        if (!equal) {
            synchronized(_variables) {
                // Removes content variable listeners for the old content id before it is replaced.
                for ((_, value) in _variables) {
                    if (value.source === JGOVariable.VariableSource.CONTENT) {
                        sceneLoader.variableMonitor.getVariableEntries()[value.name]?.removeObserver(this)
                    }
                }
            }

            contentId = newContentId
            // trigger a variable load for all the content based ones
            for ((_, value) in HashMap(_variables)) {
                if (value.source === JGOVariable.VariableSource.CONTENT) {
                    loadVariable(value)
                }
            }
        }
    }

    /**
     * Boxes with a null or empty id are not registered, and a later box with the same id replaces
     * the earlier entry.
     */
    fun registerBox(box: JGOBox) {
        val id: String? = box.boxId
        if (!id.isNullOrEmpty()) {
            synchronized(_boxesById) {
                _boxesById.put(id, box)
            }
        }
    }

    fun unregisterBox(box: JGOBox) {
        val id: String? = box.boxId
        if (!id.isNullOrEmpty()) {
            synchronized(_boxesById) {
                _boxesById.remove(id)
            }
        }
    }

    /**
     * Walks the box tree depth-first. A null or event-driven box ends the walk, a scene box
     * continues at the root box of its parentScene, and a hidden replicator's children are not
     * visited.
     */
    fun destroyBox(box: JGOBox?) {
        if (box == null || box.isEventDriven) return

        // recurse children
        if (box.isScene()) {
            box.parentScene?.let {
                destroyBox(it.rootBox)
            }
        } else {
            // hidden replicator boxes are left alone
            if (box.type === JGOBoxType.REPLICATOR && box.isHidden) return

            val children = box.children
            if (children.size > 0) {
                // copy the children under lock before recursing
                val boxChildren = synchronized(children) {
                    children.toMutableList()
                }
                for (childBox in boxChildren) {
                    destroyBox(childBox)
                }
                boxChildren.clear()
            }
        }
    }

    /**
     * Registers the variable with sceneLoader's variableMonitor, unless it is already in the
     * variable map.
     */
    private fun registerVariable(key: String) {
        val variable = dataStore.getVariableByKey(key)
        if (variable == null) {
            return
        }

        val variableName = variable.name

        // register scene-level variable if one has not been setup yet
        if (!_variables.containsKey(variableName)) {
            synchronized(_variables) {
                _variables[variableName] = variable
            }
            when (variable.source) {
                JGOVariable.VariableSource.CONTENT -> contentId?.let {
                    sceneLoader.variableMonitor.requestNamedVariable(
                        variable,
                        it,
                        this
                    )
                }
                JGOVariable.VariableSource.SERVER -> sceneLoader.variableMonitor.requestSceneVariable(
                    variable,
                    this
                )
                JGOVariable.VariableSource.NONE -> sceneLoader.variableMonitor.addSceneVariableListener(
                    variable,
                    this
                )
                else -> {
                }
            }
        }
    }

    /**
     * The reverse of registration: CONTENT and SERVER variables stop observing the monitor entry
     * with their name. NONE variables drop the scene listener and have their data store value
     * reset to its default for this scene.
     */
    private fun releaseVariable(variable: JGOVariable) {
        when (variable.source) {
            JGOVariable.VariableSource.CONTENT, JGOVariable.VariableSource.SERVER ->
                sceneLoader.variableMonitor.getVariableEntries()[variable.name]?.removeObserver(this)

            JGOVariable.VariableSource.NONE -> {
                sceneLoader.variableMonitor.removeSceneVariableListener(variable, this)
                dataStore.resetVariableDefault(variable, this)
            }
            else -> {}
        }
    }

    /**
     * Initialize a JGOVariable for the current contentId
     */
    private fun loadVariable(variable: JGOVariable) {
        val variableName = variable.name
        val key = JGOVariable.prefixedName(variableName, contentId)

        if (!_variables.containsKey(key)) {
            val variableKey = JGOVariable.qualifiedName(
                key,
                templateId,
                JGOVariable.VariableSource.CONTENT
            )

            var contentVar = dataStore.getVariableByKey(variableKey)
            if (contentVar == null) {
                contentVar = JGOVariable.copyVariable(variable, key, templateId, dataStore)
            }

            synchronized(_variables) {
                _variables[key] = contentVar
            }

            sceneLoader.variableMonitor.requestNamedVariable(contentVar, contentId, this)
        } else {
            sceneLoader.variableMonitor.requestNamedVariable(variable, contentId, this)
        }
    }

    private fun addChildScene(child: SceneInstance) {
        childScenes.add(child)
    }

    private fun removeChildScene(child: SceneInstance) {
        childScenes.remove(child)
    }

    companion object {
        private var instanceCounter = 0
        private val TAG = SceneInstance::class.java.simpleName
    }
}
