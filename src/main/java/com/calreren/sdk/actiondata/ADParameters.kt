/*
 * Wraps one action's token array and reads typed parameters from it for the owning box. Token 0
 * names the action type and parameter i sits at token i+1. Every typed getter goes through the
 * shared getValue, which either evaluates a dynamic expression against the box or coerces the raw
 * string with the caller's default. Enum-based getters use the constant's ordinal as the parameter
 * index, so enum order must match token order.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.BoxParamExpression
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_BOOLEAN
import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_BOX
import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_DATE
import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_DOUBLE
import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_INTEGER
import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_OBJECT
import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_STRING
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.parsers.ExpressionParser
import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONArray
import java.util.Date

class ADParameters(
    val box: JGOBox,
    val tokens: JSONArray,
    val causeType: JGOCauseType,
) {
    /**
     * Read once at construction straight from token 0 rather than through getValue, so it is never
     * expression-evaluated.
     */
    val actionType = JGOActionType.getActionType(JsonParser.getStringAt(tokens, 0))

    /**
     * Counts token 0 too, so an empty token array gives -1.
     */
    val lastIndex get() = tokens.size - 1

    /**
     * Only tokens are compared; box and causeType are ignored, so the same tokens on different
     * boxes compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ADParameters
        return tokens == other.tokens
    }

    override fun hashCode(): Int {
        return tokens.hashCode()
    }

    /**
     * Example: a constant with ordinal 2 reads parameter 2, which is token 3.
     */
    fun getStringParam(param: Enum<*>, default: String? = null) = getStringAt(param.ordinal, default)
    fun getStringAt(index: Int, default: String? = null): String? = getValue(box, NA_VT_STRING, index, default)

    fun getDateParam(param: Enum<*>, default: Date? = null) = getDate(param.ordinal, default)
    fun getDate(index: Int, default: Date?): Date? = getValue(box, NA_VT_DATE, index, default)

    fun getBooleanParam(param: Enum<*>, default: Boolean = false) = getBoolean(param.ordinal, default)
    fun getBoolean(index: Int, default: Boolean = false): Boolean = getValue(box, NA_VT_BOOLEAN, index, default)

    fun getDouble(index: Int, default: Double): Double = getValue(box, NA_VT_DOUBLE, index, default)

    fun getBoxAt(index: Int, default: JGOBox? = null): JGOBox? = getValue(box, NA_VT_BOX, index, default)

    fun getObject(index: Int): Any? = getValue(box, NA_VT_OBJECT, index, null)

    /**
     * When the caller gives no default, Int.MIN_VALUE is the fallback passed on.
     */
    fun getIntParam(param: Enum<*>, default: Int = Int.MIN_VALUE) = getInt(param.ordinal, default)
    fun getInt(index: Int, default: Int = Int.MIN_VALUE): Int = getValue(box, NA_VT_INTEGER, index, default)

    fun getArray(index: Int): JSONArray? = ValueConverter.asJsonArray(getObject(index))

    fun <ValueT> getValue(
        box: JGOBox?,
        valueType: JGONodeAttributeValueType,
        index: Int,
        default: ValueT
    ): ValueT {
        return getValue(box, tokens, valueType, index, default)
    }

    companion object {
        /**
         * Static form for callers that hold only a token array. The default reaches only the
         * non-dynamic branch, so an evaluated expression ignores it.
         */
        fun <ValueT> getValue(
            box: JGOBox?,
            tokens: JSONArray,
            valueType: JGONodeAttributeValueType,
            index: Int,
            default: ValueT
        ): ValueT {
            // Token 0 holds the action type, so parameters start at token 1
            val rawValue = JsonParser.getStringAt(tokens, index + 1)
            // Both branches pass through valueType.coerce again, and the unchecked cast relies on
            // valueType matching ValueT.
            @Suppress("UNCHECKED_CAST")
            return valueType.coerce(
                if (rawValue is String && BoxParamExpression.isDynamicValue(rawValue, JGONodeAttributeKey.NONE)) {
                    // Dynamic strings are evaluated in a context pushed for the box with key NONE,
                    // asking for the requested value type.
                    ExpressionParser.evaluate(
                        ParseContext.push(box, JGONodeAttributeKey.NONE),
                        rawValue,
                        valueType
                    )
                } else {
                    JGONodeAttribute.coerceValue(valueType = valueType, rawValue = rawValue, defaultValue = default)
                }
            ) as ValueT
        }
    }
}
