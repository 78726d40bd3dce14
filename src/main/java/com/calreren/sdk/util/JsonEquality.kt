package com.calreren.sdk.util

import com.calreren.sdk.box.params.JGONodeAttribute
import java.util.Date
import org.json.simple.JSONArray
import org.json.simple.JSONObject

/**
 * Helpers for comparing parsed JSON values, including deeply nested arrays and objects.
 */
object JsonEquality {
    /** Any values that are within this range of each other will be considered equal */
    private var tolerance: Double = 0.00001
    /**
     * Nearly compare two doubles. This is handy when comparing two fractional values that could
     * potentially be interpreted as the same number but are closer to a tolerance than actually
     * equal.
     */
    @JvmStatic
    fun nearlyEqual(dbl1: Double, dbl2: Double): Boolean {
        // NaN never counts as nearly equal to anything, itself included. The difference must be
        // strictly below the tolerance, so 1.0 and 1.000005 match.
        return (!dbl1.isNaN() &&
            !dbl2.isNaN() &&
            Math.abs(dbl1 - dbl2) < JsonEquality.tolerance)
    }
    /**
     * Compares two strings, ignoring case unless [caseSensitive] is set.
     */
    @JvmStatic
    fun equalsCaseSensitive(str1: String?, str2: String?, caseSensitive: Boolean): Boolean {
        return if (caseSensitive) {
            str1 == str2
        } else {
            // Two nulls are equal in both modes.
            str1.equals(other = str2, ignoreCase = true)
        }
    }
    @JvmStatic
    fun jsonValueEquals(obj1: Any?, obj2: Any?): Boolean {
        // The same reference, or two nulls, counts as equal.
        if (obj1 === obj2) {
            return true
        }
        if (obj1 == null || obj2 == null) {
            return false
        }
        if (obj1 is Boolean) {
            return if (obj2 is Boolean && obj1 == obj2) true else false
        }
        if (obj1 is Date) {
            return if (obj2 is Date && obj1.compareTo(obj2) == 0) true else false
        }
        if (obj1 is String) {
            return if (obj2 is String && obj1 == obj2) true else false
        }
        // Numbers must have the same exact type, so Int 1 and Long 1 are not equal.
        if (obj1 is kotlin.Int) {
            return if (obj2 is kotlin.Int && obj1 == obj2) true else false
        }
        if (obj1 is kotlin.Long) {
            return if (obj2 is kotlin.Long && obj1 == obj2) true else false
        }
        if (obj1 is kotlin.Double) {
            // Unlike nearlyEqual, compareTo treats NaN as equal to NaN and 0.0 as different from
            // -0.0, with no tolerance.
            return if (obj2 is kotlin.Double && obj1.compareTo(obj2) == 0) true else false
        }
        if (obj1 is JSONArray) {
            // Arrays must have the same length and match element by element in order.
            return if (obj2 is JSONArray &&
                obj1.count() == obj2.count() &&
                obj1
                    .zip(obj2)
                    .all { jsonValueEquals(it.first, it.second) }
            )
                true
            else false
        }
        if (obj1 is JSONObject) {
            return if (obj2 is JSONObject &&
                obj1.size == obj2.size &&
                (obj1 as Map<*, *>).entries.all { jsonValueEquals(it.value, obj2[it.key]) }
            )
                true
            else false
        }
        // Any other type falls back to equals.
        return if (obj1 == obj2) true else false
    }
    @JvmStatic
    fun attributesEqual(v1: JGONodeAttribute?, v2: JGONodeAttribute?): Boolean {
        return v1 == v2
    }
}
