/*
 * Walks a dot-separated path through a JSON object, a JSON array or a tree of boxes, consuming one
 * segment per recursive call and returning whatever the last segment reaches, or null as soon as a
 * step cannot continue. The public entry points split the path once and pass the segment array and
 * a start index to private resolvers, which call one another as the walk moves between boxes,
 * scenes, box maps, variables, the environment and JSON. Reserved segment names such as global,
 * env, scene, parent, vars and rootScene redirect the walk instead of naming children. When a
 * variable, environment variable or replicant data is read, the context's top box and attribute
 * key are registered as an observer of the source attribute.
 */
package com.calreren.sdk.parsers

import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.box.SceneInstance
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONArray
import org.json.simple.JSONObject

/**
 * Resolves dot-separated paths like: a.b.c.3.fred
 */

@Suppress("NestedBlockDepth", "ComplexMethod", "LoopWithTooManyJumpStatements")
object PathResolver {
    private val TAG = PathResolver::class.java.simpleName

    /**
     * A null JSON object or a null or empty path gives null; otherwise the walk starts at segment
     * 0, so a.b reads key a and then key b inside its value.
     */
    @JvmStatic
    fun resolveJson(json: JSONObject?, path: String?, context: ParseContext): Any? {
        if (json == null) {
            return null
        }

        val parts = splitPath(path)
            ?: return null

        return resolveJsonObject(json, parts, 0, context)
    }

    /**
     * A null box or an unusable path gives null; otherwise the first segment is checked for global
     * and env before any box lookup starts.
     */
    @JvmStatic
    fun resolveBox(box: JGOBox?, path: String?, context: ParseContext): Any? {
        if (box == null) {
            return null
        }

        val parts = splitPath(path)
            ?: return null

        return resolveFromRoot(box, parts, context)
    }

    /**
     * The first segment must be an element index, so 2.name reads element 2 and then its name key.
     */
    @JvmStatic
    fun resolveJsonArray(array: JSONArray?, path: String?, context: ParseContext): Any? {
        if (array == null) {
            return null
        }

        val parts = splitPath(path)
            ?: return null

        return resolveJsonArrayPath(array, parts, 0, context)
    }

    /**
     * Every reserved-name comparison in this object goes through this helper, so changing how it
     * matches changes all of them at once.
     */
    private fun String.equalsCaseSensitive(other: String): Boolean =
        JsonEquality.equalsCaseSensitive(this, other, true)

    /**
     * path[0] always exists here because splitPath returns null rather than an empty array.
     */
    private fun resolveFromRoot(root: JGOBox, path: Array<String>, context: ParseContext): Any? {
        return when {
            path[0].equalsCaseSensitive("global") -> resolveGlobal(path, 1, context)
            path[0].equalsCaseSensitive("env") -> resolveEnv(path, 1, context)
            else -> resolveBoxPath(root, path, 0, context)
        }
    }

    /**
     * A bare global with no name yields true. Otherwise only the next segment is used as the
     * variable name and any later segments are ignored, so global.a.b reads a.
     */
    private fun resolveGlobal(path: Array<String>, index: Int, context: ParseContext): Any? {
        if (index >= path.size) {
            return true
        }
        return ServiceContainer.container.variableStore.getValue(path[index], context)
    }

    private fun resolveEnv(path: Array<String>, index: Int, context: ParseContext): Any? {
        val env = BoxEnvironment.getInstance()
        // Env paths may have at most five segments after "env"; with index 1 a seven-part path
        // such as env.a.b.c.d.e.f is rejected, and six parts are allowed.
        if (index + 5 < path.size) {
            // deeper env paths are not supported
            return null
        }
        // Dispatch is by position: with env.vars.x, index 1 and size 3, the index matches neither
        // 3 nor 2, so the vars branch reads x. A two-part path such as env.vars is read as an
        // environment attribute named vars.
        return when (index) {
            path.size -> env
            path.size - 1 -> {
                val key = path[index]
                env.getAttribute(JGONodeAttributeKey.fromName(key), key)
            }
            else -> when {
                path[index].equalsCaseSensitive("vars") -> {
                    // The variable is looked up by its ENV-qualified name only to attach
                    // observers, and the value is then read by its plain name. If no variable
                    // exists, the result is null and no observer is added.
                    val variableName = JGOVariable.qualifiedName(path[index + 1], null, JGOVariable.VariableSource.ENV)
                    val variable = env.getVariableByKey(variableName)
                    variable?.let {
                        val callback = context.topAttributeKey()
                        variable.addObserverForAttribute(JGONodeAttributeKey.VARIABLE_LASTVALUE, context.topBox(), callback)
                        variable.addObserverForAttribute(JGONodeAttributeKey.VARIABLE_DEFAULTVALUE, context.topBox(), callback)

                        env.getVariableValue(path[index + 1])
                    }
                }
                // rootScene here starts from the navigator's current scene rather than from any
                // box.
                path[index].equalsCaseSensitive("rootScene") -> resolveScenePath(SceneNavigator.getInstance().currentScene, path, index + 1, context)
                else -> null
            }
        }
    }

    /**
     * Checks run in a fixed order: reserved names first, then an attribute (last segment only),
     * then a child box, then root on a scene box. A child named like a reserved word or a known
     * attribute is therefore unreachable through those names.
     */
    @Suppress("ReturnCount", "LongMethod")
    private fun resolveBoxPath(box: JGOBox?, path: Array<String>, index: Int, context: ParseContext): Any? {
        if (box == null) {
            return null
        }
        if (index == path.size) {
            return box
        }
        val childName = path[index]
        if (childName.isNullOrEmpty()) {
            return null
        }
        when {
            childName.equalsCaseSensitive("global") -> return resolveGlobal(path, index + 1, context)
            childName.equalsCaseSensitive("env") -> return resolveEnv(path, index + 1, context)
            // this consumes a segment without moving, so this.this.x is the same as x.
            childName.equalsCaseSensitive("this") -> return resolveBoxPath(box, path, index + 1, context)
            childName.equalsCaseSensitive("scene") -> return resolveScenePath(box.scene, path, index + 1, context)
            childName.equalsCaseSensitive("prevSibling") -> return resolveBoxPath(box.linkedBox, path, index + 1, context)
            // If the box has no replicant root, this segment is not handled here and falls through
            // to attribute and child lookup below.
            childName.equalsCaseSensitive("replicantData") -> {
                val replicantParent = box.replicantRoot
                if (replicantParent != null) {
                    val callback = context.topAttributeKey()
                    replicantParent.addObserverForAttribute(JGONodeAttributeKey.REPLICATORBOX_REPLICANT_DATA, context.topBox(), callback)
                    return replicantParent.replicantData
                }
            }
            childName.equalsCaseSensitive("parent") -> return resolveBoxPath(box.parentBox, path, index + 1, context)
            childName.equalsCaseSensitive("included") -> return resolveScenePath(box.parentScene, path, index + 1, context)
        }

        // is this an attribute?
        if (index == path.size - 1) {
            // An unset attribute gets a typed default, so an unset boolean attribute reads as
            // false and an unset integer reads as 0. Other value types stay null.
            val attrResult = attributeKeyAndValue(box, childName, context)
            val attrName = attrResult[0] as JGONodeAttributeKey
            if (attrResult[1] == null) {
                val vt = JGONodeAttributeKey.valueTypeOf(attrName)

                if (vt == JGONodeAttributeValueType.NA_VT_BOOLEAN) {
                    attrResult[1] = false
                } else if (vt == JGONodeAttributeValueType.NA_VT_INTEGER) {
                    attrResult[1] = 0
                } else if (vt == JGONodeAttributeValueType.NA_VT_DOUBLE) {
                    attrResult[1] = 0.0
                } else if (vt == JGONodeAttributeValueType.NA_VT_STRING) {
                    attrResult[1] = ""
                }
            }
            // A name that maps to NONE is not an attribute, so the walk falls through and tries a
            // child with that name.
            if (attrName != JGONodeAttributeKey.NONE) {
                return attrResult[1]
            }
        }

        // asking for a child?
        var child = box.findChildByName(childName)
        if (child != null) {
            return resolveBoxPath(child, path, index + 1, context)
        }

        // asking for a peer?
        if (box.isScene() && childName.equalsCaseSensitive("root")) {
            val scene = box.parentScene
            if (scene != null) {
                child = scene.rootBox
                return resolveBoxPath(child, path, index + 1, context)
            }
        }
        return null // can't find it
    }

    /**
     * Navigation keywords hand the rest of the path to another resolver. Property names such as
     * contentId must be the last segment, so scene.contentId.x gives null, as does any unknown
     * name.
     */
    private fun resolveScenePath(scene: SceneInstance?, path: Array<String>, index: Int, context: ParseContext): Any? {
        if (scene == null) {
            return null
        }
        if (index == path.size) {
            return scene
        }
        val name = path[index]
        if (name.isNullOrEmpty()) {
            return null
        }
        when {
            // vars on its own returns the whole variable collection. vars.name hands the lookup to
            // resolveVariable two segments further on.
            name.equalsCaseSensitive("vars") -> {
                if (index == path.size - 1) {
                    return scene.variables
                } // no var name specified
                val varName = path[index + 1]
                if (varName.isNullOrEmpty()) {
                    return null
                }

                val variable = scene.getVariable(varName)
                return resolveVariable(variable, path, index + 2, context)
            }
            name.equalsCaseSensitive("boxesById") -> return resolveBoxMap(scene.boxesById, path, index + 1, context)
            name.equalsCaseSensitive("env") -> return resolveEnv(path, index + 1, context)
            name.equalsCaseSensitive("parentScene") -> return resolveScenePath(scene.parentScene, path, index + 1, context)
            name.equalsCaseSensitive("rootBox") -> return resolveBoxPath(scene.rootBox, path, index + 1, context)
            name.equalsCaseSensitive("rootScene") -> return resolveScenePath(scene.rootScene, path, index + 1, context)
        }
        val result: Any? = when {
            name.equalsCaseSensitive("contentId") -> scene.contentId
            name.equalsCaseSensitive("instanceId") -> scene.instanceId
            name.equalsCaseSensitive("isRendered") -> scene.isVisible
            name.equalsCaseSensitive("sceneTemplate") -> scene.template
            name.equalsCaseSensitive("templateId") -> scene.templateId
            else -> null
        }
        if (index < path.size - 1) {
            return null
        } // we reached the max index
        return result
    }

    /**
     * A missing id gives a null box, which resolveBoxPath turns into null.
     */
    private fun resolveBoxMap(map: Map<String, JGOBox?>, path: Array<String>, index: Int, context: ParseContext): Any? {
        if (index == path.size) {
            return map
        }
        val name = path[index]
        if (name.isNullOrEmpty()) {
            return null
        }

        return resolveBoxPath(map[name], path, index + 1, context)
    }

    /**
     * With no segments left, the typed value is returned: a null NUMBER reads as 0 and a null
     * STRING as "". Exactly one more segment selects lastValue, defaultValue or ttl, each observed
     * separately. Two or more extra segments give null.
     */
    private fun resolveVariable(variable: JGOVariable?, path: Array<String>, index: Int, context: ParseContext): Any? {
        return when {
            variable == null -> null
            index == path.size -> {
                val callback = context.topAttributeKey()
                variable.addObserverForAttribute(JGONodeAttributeKey.VARIABLE_DEFAULTVALUE, context.topBox(), callback)
                variable.addObserverForAttribute(JGONodeAttributeKey.VARIABLE_LASTVALUE, context.topBox(), callback)

                when (variable.type) {
                    JGOVariable.VariableValueType.BOOLEAN -> ValueConverter.asBooleanOrFalse(variable.value)
                    JGOVariable.VariableValueType.NUMBER -> variable.value ?: 0
                    JGOVariable.VariableValueType.STRING -> variable.value ?: ""
                    JGOVariable.VariableValueType.OBJECT, JGOVariable.VariableValueType.DATE -> variable.value
                }
            }
            index < path.size - 1 -> null
            else -> {
                val name = path[index]
                when {
                    name.equalsCaseSensitive("lastValue") -> {
                        variable.addObserverForAttribute(JGONodeAttributeKey.VARIABLE_LASTVALUE, context.topBox(), context.topAttributeKey())
                        variable.lastValue
                    }
                    name.equalsCaseSensitive("defaultValue") -> {
                        variable.addObserverForAttribute(JGONodeAttributeKey.VARIABLE_DEFAULTVALUE, context.topBox(), context.topAttributeKey())
                        variable.defaultValue
                    }
                    name.equalsCaseSensitive("ttl") -> {
                        variable.addObserverForAttribute(JGONodeAttributeKey.VARIABLE_TTL, context.topBox(), context.topAttributeKey())
                        variable.ttl.toInt()
                    }
                    else -> null
                }
            }
        }
    }

    // a.b.c.d
    // a.b.3.c
    // returns either host object, map of objects or final value
    private fun resolveJsonObject(json: JSONObject?, path: Array<String>, index: Int, context: ParseContext): Any? {
        if (json == null) {
            return null
        }
        if (index == path.size) {
            return json
        }
        val key = path[index]
        if (key.isNullOrEmpty()) {
            return null
        }

        // A found value is returned unchanged at the last segment. Midway, only a JSONObject or
        // JSONArray lets the walk continue; a scalar or a missing key gives null.
        val result = JsonParser.getValue(json, key)
        if (result != null) {
            if (index == path.size - 1) {
                return result
            } // we reached the max index

            if (result is JSONObject) {
                return resolveJsonObject(result, path, index + 1, context)
            } else if (result is JSONArray) {
                return resolveJsonArrayPath(result, path, index + 1, context)
            }
        }
        return null
    }

    /**
     * Each segment here must be a numeric index within bounds. Negative, out-of-range and
     * non-numeric segments all give null.
     */
    private fun resolveJsonArrayPath(array: JSONArray?, path: Array<String>, index: Int, context: ParseContext): Any? {
        if (array == null) {
            return null
        }
        if (index == path.size) {
            return array
        }
        val key = path[index]
        if (key.isNullOrEmpty()) {
            return null
        }
        var i: Int
        // toInt throws NumberFormatException both for non-digits and for values beyond Int range,
        // such as 99999999999, and both cases end in null.
        try {
            i = key.toInt()
        } catch (e: NumberFormatException) {
            return null
        }

        if (i >= 0 && i < array.size) {
            val result = JsonParser.getValueAt(array, i)
            if (index == path.size - 1) {
                return result
            } // we reached the max index

            if (result is JSONObject) {
                return resolveJsonObject(result, path, index + 1, context)
            } else if (result is JSONArray) {
                return resolveJsonArrayPath(result, path, index + 1, context)
            }
        }
        return null
    }

    @JvmStatic
    fun resolveAttribute(box: JGOBox, path: String?): Any? {
        return attributeKeyAndValue(box, path, ParseContext.EMPTY)[1]
    }

    @JvmStatic
    fun attributeKeyAndValue(box: JGOBox, path: String?, context: ParseContext): Array<Any?> {
        val returnValue = arrayOfNulls<Any>(2)
        val attrName = JGONodeAttributeKey.fromName(path)
        returnValue[0] = attrName
        returnValue[1] = box.getAttrValue(attrName, context)

        return returnValue
    }

    /**
     * Kotlin's split keeps empty pieces, so a..b gives a, an empty segment and b, and a. gives a
     * and an empty segment. Every resolver then returns null when it reaches the empty one.
     */
    private fun splitPath(path: String?): Array<String>? {
        if (path.isNullOrEmpty()) {
            return null
        }

        // Tokenize string into an array
        val fullPath = if (path.contains(".")) {
            path.split(".").toTypedArray()
        } else {
            arrayOf(path)
        }

        if (fullPath.isEmpty()) {
            return null
        }
        if (fullPath.size == 1 && fullPath[0].isNullOrEmpty()) {
            return null
        }

        return fullPath
    }
}
