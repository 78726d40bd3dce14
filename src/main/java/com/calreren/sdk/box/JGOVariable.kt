/*
 * Models a named, typed variable whose current value is its last value, falling back to its
 * default. Both values are held in node attributes. Companion factories build each kind of
 * variable (server, content, environment, scene, JSON-described or copied), derive its lookup key
 * with qualifiedName or joinName, seed both attributes with a type-based default and register it
 * in the BoxEnvironment. The JSON and content factories first return any variable already stored
 * under the same key. Incoming values pass through cast before they reach the last-value
 * attribute, and custom Java serialization writes and re-reads both values because the attributes
 * themselves are transient.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.util.DateUtil
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.StringUtils
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONObject
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Date
import java.util.Locale

/**
 * The constructor is internal, so the shown way to get a usable instance is through the companion
 * factories, which also attach the two value attributes. A variable built without them has null
 * attributes, and every setter then does nothing because each writes through a safe call.
 */
class JGOVariable internal constructor(
    val name: String,
    val source: VariableSource,
    val type: VariableValueType,
    val key: String,
    val scope: VariableScope?,
    val ttl: Long
) : JGONode(), Serializable {
    /**
     * These timestamps are reset to 0 by invalidate and reset. They are not transient, so
     * defaultWriteObject serializes them. isFetchable treats a lastUpdatedTime of 0 or less as
     * never updated.
     */
    var lastRequestedTime: Long = 0
    var lastUpdatedTime: Long = 0

    /**
     * Transient because the attribute objects are not serialized directly; writeObject stores the
     * raw values and readObject rebuilds both attributes.
     */
    @Transient
    private var lastValueAttr: JGONodeAttribute? = null

    @Transient
    private var defaultValueAttr: JGONodeAttribute? = null

    val defaultValue: Any?
        get() = defaultValueAttr?.value

    val lastValue: Any?
        get() = lastValueAttr?.value

    /**
     * Prefers the last value and uses the default only when the last value is null, so a variable
     * whose last value was cleared still reads its default.
     */
    val value: Any?
        get() {
            var value: Any? = lastValue
            if (value == null) {
                value = defaultValue
            }

            // Whole-number doubles are returned as Int
            if (value is Double) {
                if (value == value.toInt().toDouble()) {
                    return value.toInt()
                } else {
                    return value
                }
            }

            return value
        }

    enum class VariableSource {
        SERVER,
        CONTENT,
        ENV,
        NONE;

        companion object SourceParser {
            /**
             * Matching is case-insensitive because the text is upper-cased first, so "server"
             * gives SERVER. Null or unknown text such as "remote" gives NONE instead of throwing.
             */
            fun parse(value: String?): VariableSource {
                var variableSource: VariableSource
                if (value == null) {
                    variableSource = NONE
                } else {
                    try {
                        variableSource = valueOf(value.uppercase(Locale.getDefault()))
                    } catch (ignore: IllegalArgumentException) {
                        // Value not found, throws exception by .valueOf()
                        variableSource = NONE
                    }
                }

                return variableSource
            }
        }
    }

    // This is serialized, change at your own risk!
    enum class VariableValueType {
        BOOLEAN,
        STRING,
        NUMBER,
        DATE,
        OBJECT;

        companion object ValueTypeParser {
            /**
             * Null or unrecognized type text defaults to STRING, so a JSON variable without a
             * "type" becomes a string variable.
             */
            fun parse(value: String?): VariableValueType {
                var valueType: VariableValueType
                if (value == null) {
                    valueType = STRING
                } else {
                    try {
                        valueType = valueOf(value.uppercase(Locale.getDefault()))
                    } catch (ignore: IllegalArgumentException) {
                        // Value not found, throws exception by .valueOf()
                        valueType = STRING
                    }
                }

                return valueType
            }
        }
    }

    enum class VariableScope {
        SCENE,
        ENV;

        companion object ScopeParser {
            /**
             * Null or unknown scope text yields SCENE. createVariable relies on this and forces
             * the ENV source only when the text parses to ENV.
             */
            fun parse(value: String?): VariableScope {
                var variableScope: VariableScope
                if (value == null) {
                    variableScope = SCENE
                } else {
                    try {
                        variableScope = valueOf(value.uppercase(Locale.getDefault()))
                    } catch (ignore: IllegalArgumentException) {
                        // Value not found, throws exception by .valueOf()
                        variableScope = SCENE
                    }
                }

                return variableScope
            }
        }
    }

    override val nodeType: NodeType
        get() = NodeType.VAR

    /**
     * Clears only the timestamps and keeps both stored values, so value still returns the last
     * value while isFetchable sees the variable as never updated.
     */
    fun invalidate() {
        lastRequestedTime = 0
        lastUpdatedTime = 0
    }

    /**
     * ENV and NONE sources are never fetched. Otherwise a ttl of NO_TTL (0) blocks fetching, a
     * positive ttl always allows it, and a negative ttl allows it only while lastUpdatedTime is 0
     * or less. Example: createVariable with no "ttl" gives 86,400,000 and is fetchable;
     * createServerVariable passes 0L and is not.
     */
    val isFetchable: Boolean
        get() = when (source) {
            VariableSource.ENV, VariableSource.NONE -> false
            else -> when {
                ttl == NO_TTL -> false
                else -> when {
                    ttl >= 0 -> true
                    else -> lastUpdatedTime <= 0
                }
            }
        }

    /**
     * Sets the default to null in place and keeps the attribute object, so later setDefaultValue
     * calls still work.
     */
    fun nullifyDefaultValue() {
        defaultValueAttr?.setValue(null)
    }

    /**
     * Unlike invalidate, this also clears the last value, so value falls back to the default
     * afterwards.
     */
    fun reset() {
        lastRequestedTime = 0
        lastUpdatedTime = 0
        setLastValue(null)
    }

    /**
     * Coerces the argument according to the variable's type before storing it as the default. It
     * needs defaultValueAttr to exist, which is why the factories create that attribute before
     * calling this. For DATE, null becomes the current time and non-Date input goes through
     * toDate.
     */
    fun setDefaultValue(value: Any?) {
        when (type) {
            VariableValueType.BOOLEAN -> defaultValueAttr?.setValue(ValueConverter.asBooleanOrFalse(value))
            VariableValueType.NUMBER -> {
                if (value is Int) {
                    defaultValueAttr?.setValue(ValueConverter.asInt(value))
                } else if (value is Double) {
                    defaultValueAttr?.setValue(ValueConverter.asDouble(value))
                }
            }

            VariableValueType.OBJECT -> defaultValueAttr?.setValue(value)
            VariableValueType.STRING -> defaultValueAttr?.setValue(ValueConverter.asString(value))
            VariableValueType.DATE -> if (value == null) {
                defaultValueAttr?.setValue(Date())
            } else if (value is Date) {
                defaultValueAttr?.setValue(value)
            } else {
                defaultValueAttr?.setValue(this.toDate(value))
            }
        }
    }

    /**
     * Convenience overload that always passes true for storeToLocalSettings.
     */
    fun setLastValue(value: Any?) {
        setLastValue(value, true)
    }

    /**
     * Compares through JsonEquality rather than ==, so a caller can skip an update when the
     * incoming value matches the stored one as a JSON value.
     */
    fun shouldUpdateLastValue(value: Any?): Boolean {
        return !JsonEquality.jsonValueEquals(value, lastValue)
    }

    /**
     * Null skips cast and is applied as is, which clears the last value. A value that cast cannot
     * convert is reported through reportError and dropped, leaving the previous last value in
     * place.
     */
    fun setLastValue(value: Any?, storeToLocalSettings: Boolean) {
        var finalValue = value
        if (value != null) {
            try {
                finalValue = cast(value)
            } catch (e: RuntimeException) {
                reportError(RuntimeException(e))
                return
            }
        }

        // The store flag is passed on to the attribute together with the converted value.
        lastValueAttr?.applyValue(finalValue, storeToLocalSettings)
    }

    /**
     * Converts input into the representation stored for the variable's type; null always stays
     * null.
     */
    fun cast(value: Any?): Any? {
        if (value == null) {
            return null
        }

        when (type) {
            VariableValueType.BOOLEAN -> return ValueConverter.asBooleanOrFalse(value)
            VariableValueType.STRING -> return ValueConverter.asString(value)
            VariableValueType.NUMBER -> {
                // Strings are parsed as Double: "12" gives 12.0, a blank string gives null, and
                // "abc" throws with the variable name in the message.
                if (value is String) {
                    if (value.isBlank()) return null
                    return value.toDoubleOrNull()
                        ?: throw IllegalArgumentException(String.format("Not a number(%s)", name))
                }
                // Integral boxes go through asInt and floating-point ones through asDouble. Any
                // other class, such as a Boolean, throws.
                if (value is Int || value is Long) {
                    return ValueConverter.asInt(value)
                }
                if (value is Double || value is Float) {
                    return ValueConverter.asDouble(value)
                }
                throw IllegalArgumentException(
                    String.format(
                        "Unknown class for number(%s): %s",
                        name,
                        value.javaClass
                    )
                )
            }

            // OBJECT values pass through unchanged, so any structure is stored as given.
            VariableValueType.OBJECT -> return value
            VariableValueType.DATE -> return toDate(value)
            else -> throw IllegalArgumentException(String.format("Unknown type(%s): %s", name, type))
        }
    }

    /**
     * Input that DateUtil cannot coerce falls back to the current time rather than failing.
     */
    private fun toDate(any: Any?): Date {
        val candidate = DateUtil.coerceToDate(any)
        if (candidate != null) {
            return candidate
        }
        return Date()
    }

    /**
     * Writes the non-transient fields first, then the default value, then the last value.
     * readObject must read them in exactly this order.
     */
    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        writeValue(out, if (defaultValueAttr == null) null else defaultValueAttr!!.value)
        writeValue(out, if (lastValueAttr == null) null else lastValueAttr!!.value)
    }

    /**
     * OBJECT values are written as their toString text and not as serialized objects; values of
     * other types are written as the objects themselves.
     */
    @Throws(IOException::class)
    private fun writeValue(out: ObjectOutputStream, value: Any?) {
        if (type == VariableValueType.OBJECT) {
            if (value == null) {
                out.writeObject(null)
            } else {
                out.writeObject(value.toString())
            }
        } else {
            out.writeObject(value)
        }
    }

    /**
     * Rebuilds the transient attributes from the two values written by writeObject, using the
     * attribute type derived from the restored type field.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()

        val attributeType = attributeTypeOf(type)

        defaultValueAttr = JGONodeAttribute.createAttribute(
            this,
            attributeType,
            readValue(input.readObject()),
            JGONodeAttributeKey.VARIABLE_DEFAULTVALUE
        )
        lastValueAttr = JGONodeAttribute.createAttribute(
            this,
            attributeType,
            readValue(input.readObject()),
            JGONodeAttributeKey.VARIABLE_LASTVALUE
        )
    }

    /**
     * For OBJECT variables the stored text is parsed back with JsonParser.parseJson, and if that
     * yields null the raw string is kept. Values of other types are returned as read.
     */
    private fun readValue(obj: Any?): Any? {
        var value: Any? = null

        if (obj != null) {
            if (type == VariableValueType.OBJECT) {
                value = JsonParser.parseJson(obj as String)
            }
            if (value == null) {
                value = obj
            }
        }

        return value
    }

    /**
     * Drops both attributes before the base-class cleanup; afterwards value, defaultValue and
     * lastValue all read null.
     */
    override fun destroy() {
        lastValueAttr = null
        defaultValueAttr = null
        super.destroy()
    }

    /**
     * Example output: variable(name=abc, source=SERVER, scope=null, key=abc.SERVER, type=STRING).
     */
    override fun toString(): String {
        return String.format(
            "variable(name=%s, source=%s, scope=%s, key=%s, type=%s)",
            name,
            source,
            scope,
            key,
            type
        )
    }

    /**
     * Names are compared through JsonEquality with caseSensitive set to false, together with
     * source and type. Key, scope, ttl and the stored values take no part.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is JGOVariable &&
            JsonEquality.equalsCaseSensitive(name, other.name, caseSensitive = false) &&
            source == other.source &&
            type == other.type
    }

    companion object VariableFactory {
        // CONTENT variables are always created with NO_TTL; a variable with this TTL is never fetched.
        private const val NO_TTL = 0L
        /**
         * Version tag for Java serialization; a stream written with a different value fails to
         * read.
         */
        private const val serialVersionUID = 3L

        /**
         * Server variables get a key like "abc.SERVER", no scope and a ttl of 0. That equals
         * NO_TTL, so isFetchable is false for them.
         */
        fun createServerVariable(name: String, type: VariableValueType, box: BoxEnvironment): JGOVariable {
            val variable = JGOVariable(
                name,
                VariableSource.SERVER,
                type,
                qualifiedName(name, null, VariableSource.SERVER),
                null,
                0L
            )

            val attributeType = attributeTypeOf(type)
            // Each type gets its own starting default: false, the current time, 0, an empty
            // string, or null for OBJECT.
            when (type) {
                VariableValueType.BOOLEAN -> variable.defaultValueAttr = JGONodeAttribute.createAttribute(
                    variable,
                    attributeType,
                    false,
                    JGONodeAttributeKey.VARIABLE_DEFAULTVALUE
                )
                VariableValueType.DATE -> variable.defaultValueAttr = JGONodeAttribute.createAttribute(
                    variable,
                    attributeType,
                    Date(),
                    JGONodeAttributeKey.VARIABLE_DEFAULTVALUE
                )
                VariableValueType.NUMBER -> variable.defaultValueAttr = JGONodeAttribute.createAttribute(
                    variable,
                    attributeType,
                    0,
                    JGONodeAttributeKey.VARIABLE_DEFAULTVALUE
                )
                VariableValueType.STRING -> variable.defaultValueAttr = JGONodeAttribute.createAttribute(
                    variable,
                    attributeType,
                    "",
                    JGONodeAttributeKey.VARIABLE_DEFAULTVALUE
                )
                VariableValueType.OBJECT -> variable.defaultValueAttr = JGONodeAttribute.createAttribute(
                    variable,
                    attributeType,
                    null,
                    JGONodeAttributeKey.VARIABLE_DEFAULTVALUE
                )
            }

            // The last-value attribute starts empty and is filled through setLastValue, so the
            // default passes through cast; for NUMBER the default 0 becomes asInt(0).
            variable.lastValueAttr = JGONodeAttribute.createAttribute(
                variable,
                attributeType,
                null,
                JGONodeAttributeKey.VARIABLE_LASTVALUE
            )

            variable.setLastValue(variable.defaultValue)

            // Server variables are registered under a null scene id.
            box.putVariable(variable, null)

            return variable
        }

        fun createContentVariable(
            name: String,
            contentId: String,
            type: VariableValueType,
            box: BoxEnvironment
        ): JGOVariable? {
            val source = VariableSource.CONTENT

            // Example: contentId "c1" and name "abc" give the key "c1/abc.CONTENT". If that key is
            // already stored, the existing variable is returned instead of creating a second one.
            val key = qualifiedName("$contentId/$name", null, source)
            if (box.hasVariable(key)) {
                return box.getVariableByKey(key)
            }

            // Content variables get ENV scope and NO_TTL, so they are never fetched.
            val variable = JGOVariable(
                name,
                source,
                type,
                key,
                VariableScope.ENV,
                NO_TTL
            )

            var defaultValue: Any? = null
            when (variable.type) {
                VariableValueType.BOOLEAN -> defaultValue = false
                VariableValueType.NUMBER -> defaultValue = 0
                VariableValueType.STRING -> defaultValue = ""
                VariableValueType.DATE -> defaultValue = Date()
                VariableValueType.OBJECT -> defaultValue = null
            }

            val attributeType = attributeTypeOf(variable.type)
            // Both attributes are seeded directly with the same default, without going through
            // cast.
            variable.defaultValueAttr = JGONodeAttribute.createAttribute(
                variable,
                attributeType,
                defaultValue,
                JGONodeAttributeKey.VARIABLE_DEFAULTVALUE
            )
            variable.lastValueAttr = JGONodeAttribute.createAttribute(
                variable,
                attributeType,
                defaultValue,
                JGONodeAttributeKey.VARIABLE_LASTVALUE
            )

            box.putVariable(variable, null)

            return variable
        }

        /**
         * Maps each variable type to the attribute value type used when building attributes, both
         * here and in readObject.
         */
        private fun attributeTypeOf(type: VariableValueType): JGONodeAttributeValueType {
            when (type) {
                VariableValueType.BOOLEAN -> return JGONodeAttributeValueType.NA_VT_BOOLEAN
                VariableValueType.NUMBER -> return JGONodeAttributeValueType.NA_VT_DOUBLE
                VariableValueType.STRING -> return JGONodeAttributeValueType.NA_VT_STRING
                VariableValueType.DATE -> return JGONodeAttributeValueType.NA_VT_DATE
                VariableValueType.OBJECT -> return JGONodeAttributeValueType.NA_VT_OBJECT
                else -> return JGONodeAttributeValueType.NA_VT_OBJECT
            }
        }

        /**
         * SERVER, CONTENT and ENV keys ignore sceneId; only NONE depends on it and puts the scene
         * first. Example: name "abc" with scene "s1" gives "s1.abc".
         */
        fun qualifiedName(name: String, sceneId: String?, source: VariableSource): String {
            var joined: String

            when (source) {
                VariableSource.SERVER, VariableSource.CONTENT, VariableSource.ENV -> {
                    // For server, content and env vars, we use < name > . < source >
                    // as the variable key (e.g. 'abc.SERVER').
                    joined = "$name.$source"
                }

                VariableSource.NONE -> joined = joinName(name, sceneId)
                else -> joined = "$name.$source"
            }

            return joined
        }

        /**
         * The string template renders a null sceneId as the text "null", so name "abc" with no
         * scene gives "null.abc".
         */
        fun joinName(name: String, sceneId: String?): String {
            return "$sceneId.$name"
        }

        /**
         * Example: prefix "p" and name "n" give "p/n"; a null, empty or blank prefix returns the
         * name unchanged.
         */
        fun prefixedName(name: String, prefix: String?): String {
            return if (!prefix.isNullOrBlank()) (prefix + "/" + name) else name
        }

        /**
         * Builds a variable from its JSON description and returns null for null JSON. An ENV scope
         * overrides the "source" field, so the key becomes name.ENV whatever "source" says.
         */
        @JvmStatic
        fun createVariable(
            name: String,
            json: JSONObject?,
            sceneId: String,
            box: BoxEnvironment
        ): JGOVariable? {
            if (json == null) {
                return null
            }

            val sourceString = JsonParser.getString(json, "source")
            val scopeString = JsonParser.getString(json, "scope")
            val scope = VariableScope.parse(scopeString)
            val source =
                if (VariableScope.ENV === scope) VariableSource.ENV else VariableSource.parse(sourceString)

            // The lookup happens before type and default are read, so a repeated definition with
            // another type still returns the first variable.
            val key = qualifiedName(name, sceneId, source)
            if (box.hasVariable(key)) {
                return box.getVariableByKey(key)
            }

            val typeString = JsonParser.getString(json, "type")
            val type = VariableValueType.parse(typeString)
            // "ttl" is multiplied by 1000 to form the stored ttl, with 86,400 as its default.
            // Example: 60 becomes 60,000, and a missing value becomes 86,400,000.
            val ttl = JsonParser.getInt(json, "ttl", 24 * 60 * 60) * 1000L

            val result = JGOVariable(name, source, type, key, scope, ttl)

            // A missing or blank default is replaced by the type's starting value. OBJECT keeps
            // whatever was read, including a blank string.
            var defaultValue = JsonParser.getValue(json, "defaultValue")
            if (defaultValue == null || (defaultValue is String && defaultValue.isBlank())) {
                when (result.type) {
                    VariableValueType.BOOLEAN -> defaultValue = false
                    VariableValueType.NUMBER -> defaultValue = 0
                    VariableValueType.STRING -> defaultValue = ""
                    VariableValueType.DATE -> defaultValue = Date()
                    VariableValueType.OBJECT -> {}
                }
            }

            val attributeType = attributeTypeOf(result.type)
            result.defaultValueAttr = JGONodeAttribute.createAttribute(
                result,
                attributeType,
                defaultValue,
                JGONodeAttributeKey.VARIABLE_DEFAULTVALUE
            )
            result.lastValueAttr = JGONodeAttribute.createAttribute(
                result,
                attributeType,
                defaultValue,
                JGONodeAttributeKey.VARIABLE_LASTVALUE
            )

            // Unlike the server, content and env factories, this registers the variable under the
            // given scene id.
            box.putVariable(result, sceneId)

            return result
        }

        /**
         * Scene variables use joinName with the scene's templateId, giving keys like "t1.abc", and
         * the NONE source, so they are never fetched.
         */
        fun createSceneVariable(
            name: String,
            scene: SceneInstance,
            type: VariableValueType,
            defaultValue: Any?,
            box: BoxEnvironment
        ): JGOVariable {
            val result = JGOVariable(
                name,
                VariableSource.NONE,
                type,
                joinName(name, scene.templateId),
                null,
                0L
            )

            val attributeType = attributeTypeOf(type)

            // Attributes are created empty first because setDefaultValue and setLastValue write
            // through them and do nothing while they are null. The supplied value is then coerced
            // by setDefaultValue and converted by cast respectively.
            result.defaultValueAttr = JGONodeAttribute.createAttribute(
                result,
                attributeType,
                null,
                JGONodeAttributeKey.VARIABLE_DEFAULTVALUE
            )
            result.setDefaultValue(defaultValue)
            result.lastValueAttr = JGONodeAttribute.createAttribute(
                result,
                attributeType,
                null,
                JGONodeAttributeKey.VARIABLE_LASTVALUE
            )
            result.setLastValue(defaultValue)

            box.putVariable(result, scene.templateId)

            return result
        }

        /**
         * Copies source, type and ttl under a new name and key. Scope is not carried over, and
         * lastRequestedTime is copied while lastUpdatedTime starts at 0.
         */
        fun copyVariable(existing: JGOVariable, newName: String, sceneId: String?, box: BoxEnvironment): JGOVariable {
            val result = JGOVariable(
                newName,
                existing.source,
                existing.type,
                qualifiedName(newName, sceneId, existing.source),
                null,
                existing.ttl
            )

            result.lastRequestedTime = existing.lastRequestedTime

            val attributeType = attributeTypeOf(existing.type)
            result.defaultValueAttr = JGONodeAttribute.createAttribute(
                result,
                attributeType,
                null,
                JGONodeAttributeKey.VARIABLE_DEFAULTVALUE
            )
            // Values go through setDefaultValue and setLastValue, so they are re-coerced into new
            // attribute objects rather than sharing the existing variable's attributes.
            result.setDefaultValue(existing.defaultValue)

            result.lastValueAttr = JGONodeAttribute.createAttribute(
                result,
                attributeType,
                null,
                JGONodeAttributeKey.VARIABLE_LASTVALUE
            )
            result.setLastValue(existing.lastValue)

            box.putVariable(result, sceneId)

            return result
        }

        /**
         * Environment variables are keyed as name.ENV and registered without a scene. They are
         * never fetched because their source is ENV.
         */
        @JvmStatic
        fun createEnvVariable(name: String, type: VariableValueType, defaultValue: Any?, box: BoxEnvironment): JGOVariable {
            val result = JGOVariable(
                name,
                VariableSource.ENV,
                type,
                qualifiedName(name, null, VariableSource.ENV),
                null,
                0L
            )

            val attributeType = attributeTypeOf(type)

            result.defaultValueAttr = JGONodeAttribute.createAttribute(
                result,
                attributeType,
                null,
                JGONodeAttributeKey.VARIABLE_DEFAULTVALUE
            )
            result.setDefaultValue(defaultValue)
            result.lastValueAttr = JGONodeAttribute.createAttribute(
                result,
                attributeType,
                null,
                JGONodeAttributeKey.VARIABLE_LASTVALUE
            )
            result.setLastValue(defaultValue)

            box.putVariable(result, null)

            return result
        }
    }
}
