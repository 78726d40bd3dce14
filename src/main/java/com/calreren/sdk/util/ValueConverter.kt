/*
 * Coerces loosely typed values into booleans, numbers, strings, JSON arrays, dates and boxes.
 * Unconvertible input yields a sentinel or null instead of throwing, and strings that
 * BoxParamExpression marks as dynamic are never parsed as numbers or booleans.
 */
package com.calreren.sdk.util

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.BoxParamExpression
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.parsers.JsonParser
import java.util.Date
import org.json.simple.JSONArray

public object ValueConverter {
    /**
     * The fallback is non-null, so the branches that return it yield a value for the assertion to
     * unwrap.
     */
    @JvmStatic
    public fun asBoolean(value: Any?, fallback: Boolean): Boolean = asBooleanObject(value, fallback)!!

    @JvmStatic
    public fun asBooleanOrFalse(value: Any?): Boolean = asBoolean(value, false)

    @JvmStatic
    public fun asInt(value: Any?): Int =
        when (value) {
            // Int.MIN_VALUE marks a value that could not be converted; Double 3.9 truncates to 3
            // and Long 4294967297 wraps to 1.
            null -> Int.MIN_VALUE
            is Int -> value
            is Long -> value.toInt()
            is Float -> value.toInt()
            is Double -> value.toInt()
            is String -> StringUtils.parseIntOrDefault(value, Int.MIN_VALUE)
            else -> Int.MIN_VALUE
        }

    @JvmStatic
    public fun asDouble(value: Any?): Double =
        when (value) {
            // NaN marks failure, so callers must test with isNaN, since NaN never equals itself.
            null -> Double.NaN
            is Number -> value.toDouble()
            is String -> {
                if (BoxParamExpression.isDynamicValue(value, JGONodeAttributeKey.NONE)) {
                    Double.NaN
                } else {
                    StringUtils.parseDoubleOrDefault(value, Double.NaN)
                }
            }
            else -> Double.NaN
        }

    @JvmStatic
    public fun asString(value: Any?): String? = value?.toString()

    @JvmStatic
    public fun asJsonArray(value: Any?): JSONArray? =
        when (value) {
            is String -> JsonParser.parseJsonArray(value)
            is JSONArray -> value
            else -> null
        }

    @JvmStatic
    public fun asDate(value: Any?): Date? =
        when (value) {
            is Date -> value
            is String ->  DateUtil.coerceToDate(value)
            else -> null
        }

    @JvmStatic
    public fun asBox(value: Any?): JGOBox? = value as? JGOBox

    @JvmStatic
    public fun asBooleanObject(value: Any?, fallback: Boolean?): Boolean? =
        when (value) {
            null -> fallback
            is Boolean -> value
            is Int -> value != 0
            is Long -> value != 0L
            is Float -> !JsonEquality.nearlyEqual(value.toDouble(), 0.0)
            is Double -> !JsonEquality.nearlyEqual(value, 0.0)
            is String -> {
                if (BoxParamExpression.isDynamicValue(value, JGONodeAttributeKey.NONE)) {
                    fallback
                } else {
                    StringUtils.parseBooleanOrDefault(value, fallback)
                }
            }
            else -> fallback
        }
}
