package com.calreren.sdk.parsers

import org.json.simple.JSONObject

/**
 * Builds a predicate that:
 * - If a field is given, pulls that field out of a `JSONObject` value and runs the predicate.
 *   - If that value is not a JSONObject, it is treated as a `null`
 * - Otherwise runs the predicate on the value itself.
 */
internal fun fieldPredicate(list: Sequence<*>, predicate: (Any?) -> Boolean, field: String?): (Any?) -> Boolean {
    return {
        val value = if (field != null) {
            // A missing key and a non-object value both reach the predicate as null, so it cannot
            // tell the two apart.
            if (it is JSONObject) it[field] else null
        } else {
            it
        }

        predicate(value)
    }
}
