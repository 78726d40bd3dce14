package com.calreren.sdk.parsers

import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONObject

/**
 * Builds a predicate that keeps JSON objects whose read status matches the given one;
 * objects without a read status and non-object values are kept
 */
internal fun filterReadPredicate(filteringRead: Boolean): (Any?) -> Boolean {
    return {
        if (it is JSONObject) {
            val contentId = JsonParser.getString(it, "contentId")
            // Without a contentId no variable lookup happens, and only the object's own read field
            // counts.
            val variable = contentId?.let {
                BoxEnvironment.getInstance().getVariableByKey(
                    JGOVariable.qualifiedName("$contentId/read", null, JGOVariable.VariableSource.CONTENT)
                )
            }
            // The stored content variable takes priority; if it is absent or not a boolean, the
            // object's read field decides.
            val boolValue = variable?.let { v -> ValueConverter.asBooleanObject(v.lastValue, null) }
                ?: ValueConverter.asBooleanObject(it["read"], null)
            boolValue == null || boolValue == filteringRead
        } else true
    }
}
