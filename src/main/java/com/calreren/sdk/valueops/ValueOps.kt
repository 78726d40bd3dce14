package com.calreren.sdk.valueops

import com.calreren.sdk.util.DateUtil
import com.calreren.sdk.util.JsonEquality
import java.util.Date
import org.json.simple.JSONArray

object ValueOps {
    private val TAG = ValueOps::class.java.simpleName

    /**
     * Nulls are handled first: two nulls are equal only under == and ===, and one null is unequal
     * only under != and !==. In both cases op is not validated, so an unknown op returns false
     * instead of throwing.
     */
    @JvmStatic
    fun compareValues(leftOnside: Any?, rightOnside: Any?, op: String?): Boolean {
        if (leftOnside == null && rightOnside == null) {
            return op == "==" || op == "==="
        } else if (leftOnside == null || rightOnside == null) {
            return op == "!=" || op == "!=="
        }

        if (op == "==" || op == "!=") {
            // Any string operand makes both sides text, with booleans as "1" and "0". So true ==
            // "1" and 5 == "5" hold, but 5.0 == "5" does not, because 5.0 prints as "5.0".
            if (leftOnside is String || rightOnside is String) {
                val left = toText(leftOnside, true)
                val right = toText(rightOnside, true)
                val result = left == right
                return if (op == "==") result else !result
            } else if (leftOnside is Float ||
                leftOnside is Double ||
                rightOnside is Float ||
                rightOnside is Double
            ) {
                val left = toDouble(leftOnside)
                val right = toDouble(rightOnside)
                val result = JsonEquality.nearlyEqual(left, right)
                return if (op == "==") result else !result
            } else {
                // Integral values are still compared through nearlyEqual on their double forms.
                val left = toLong(leftOnside)
                val right = toLong(rightOnside)
                // When both sides hit the sentinel and a non-number is involved, as with two
                // three-element JSONArrays, the check falls back to equals so unconvertible values
                // are not all equal. true == 1 still holds through the long path.
                val result = if (left == Int.MIN_VALUE.toLong() && right == left &&
                    (leftOnside !is Number || rightOnside !is Number)
                ) {
                    leftOnside == rightOnside
                } else {
                    JsonEquality.nearlyEqual(left.toDouble(), right.toDouble())
                }
                return if (op == "==") result else !result
            }
        } else if (op == "===" || op == "!==") {
            // Strict equality needs the same runtime class, so Int 1 === Long 1 is false.
            if (leftOnside.javaClass != rightOnside.javaClass) {
                // if we're comparing two types that are mutually incompatible, then
                // the equality checks fail
                return op == "!=="
            }
            val result = leftOnside == rightOnside
            return if (op == "===") result else !result
        } else {
            throw IllegalArgumentException("Invalid op: $op")
        }
    }

    @JvmStatic
    fun compareRelational(leftOnside: Any?, rightOnside: Any?, op: String): Boolean {

        // Two nulls pass only the inclusive operators; a single null goes on below as "null" text,
        // 0.0 or 0.
        if (leftOnside == null && rightOnside == null) {
            return op == "<=" || op == ">="
        }

        // Text ordering applies only when neither side is a number. So "10" < 9 compares 10 with 9
        // as longs and is false.
        if ((leftOnside is String || rightOnside is String) && leftOnside !is Number && rightOnside !is Number) {
            val left = toText(leftOnside, true)
            val right = toText(rightOnside, true)
            return when (op) {
                "<" -> left < right
                ">" -> left > right
                "<=" -> left <= right
                ">=" -> left >= right
                else -> throw IllegalArgumentException("Invalid operator: $op")
            }
        } else if (leftOnside is Float ||
            leftOnside is Double ||
            rightOnside is Float ||
            rightOnside is Double
        ) {
            // Non-numeric strings and Dates become NaN here, so every comparison with them is
            // false.
            val left = toDouble(leftOnside)
            val right = toDouble(rightOnside)
            return when (op) {
                "<" -> left < right
                ">" -> left > right
                "<=" -> left <= right
                ">=" -> left >= right
                else -> throw IllegalArgumentException("Invalid operator: $op")
            }
        } else {
            // Unconvertible values become the sentinel and so rank below nearly every long, while
            // Dates compare by epoch milliseconds.
            val left = toLong(leftOnside)
            val right = toLong(rightOnside)
            return when (op) {
                "<" -> left < right
                ">" -> left > right
                "<=" -> left <= right
                ">=" -> left >= right
                else -> throw IllegalArgumentException("Invalid operator: $op")
            }
        }
    }

    @JvmStatic
    fun toDouble(obj: Any?): Double {
        return when (obj) {
            is Double -> obj
            is Float -> obj.toDouble()
            is Long -> obj.toDouble()
            is Int -> obj.toDouble()
            is String -> {
                try {
                    obj.toDouble()
                } catch (e: NumberFormatException) {
                    Double.NaN
                }
            }
            is Boolean -> if (obj) 1.0 else 0.0
            null -> 0.0
            else -> Double.NaN
        }
    }

    @JvmStatic
    fun toLong(obj: Any?): Long {
        return when (obj) {
            is Long -> obj
            is Int -> obj.toLong()
            is Boolean -> {
                if (obj) {
                    1L
                } else {
                    0L
                }
            }
            is String -> {
                try {
                    obj.toLong()
                } catch (e: NumberFormatException) {
                    // A decimal string is truncated toward zero, so "3.9" gives 3 and "-3.9" gives
                    // -3; text that is not a number gives the sentinel.
                    try {
                        obj.toDouble().toLong()
                    } catch (e: NumberFormatException) {
                        Int.MIN_VALUE.toLong()
                    }
                }
            }
            null -> 0L
            is Double -> obj.toLong()
            is Float -> obj.toLong()
            is Date -> obj.time
            is JSONArray -> {
                return when (obj.size) {
                    0 -> 0L
                    1 -> 1L
                    else -> Int.MIN_VALUE.toLong()
                }
            }
            else -> Int.MIN_VALUE.toLong()
        }
    }

    @JvmStatic
    fun toDate(obj: Any?): Date? {
        // Integers and doubles are taken as epoch milliseconds, with doubles truncated; Floats and
        // other types give null.
        return when {
            obj is String -> DateUtil.coerceToDate(obj)
            obj is Long -> Date(obj.toLong())
            obj is Date -> obj
            obj is Int -> Date(obj.toLong())
            obj is Double -> Date(obj.toLong())
            else -> null
        }
    }

    @JvmStatic
    fun toText(obj: Any?, boolAsNumber: Boolean = false): String {
        return when {
            obj is String -> obj
            obj == null -> "null"
            obj is Boolean -> if (boolAsNumber) (if (obj) "1" else "0") else obj.toString()
            obj is Date -> DateUtil.format(obj, null)
            else -> obj.toString()
        }
    }

    @JvmStatic
    fun isTruthy(obj: Any?): Boolean = when (obj) {
        is String -> obj.isNotEmpty()
        is Long -> obj != 0L
        is Date -> obj.time != 0L
        is Int -> obj != 0
        is Boolean -> obj
        is Double -> !JsonEquality.nearlyEqual(0.0, obj)
        else -> false
    }
}
