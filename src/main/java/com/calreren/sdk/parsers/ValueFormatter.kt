/*
 * Copies any iterable's elements, in order, into a new JSON array.
 */
package com.calreren.sdk.parsers

import org.json.simple.JSONArray

fun Iterable<*>.toJsonArray(): JSONArray {
    return JSONArray().apply { addAll(this@toJsonArray) }
}
