/*
 * Holds a snapshot of named values and records which box attribute read a value during parsing.
 * getValue adds a binding whenever the parse context has a top attribute key and box. setValues
 * swaps in the new snapshot, calls setAttributeValue with null for each binding recorded since the
 * last swap, and then drops the bindings, so each read is notified once.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.parsers.ParseContext

class VariableStore {
    private var values = mapOf<String, Any?>()
    private val pendingNotifications = mutableListOf<NodeAttributeBinding>()

    fun setValues(newValues: Map<String, Any?>) {
        synchronized(this) {
            // toMap makes a copy, so later changes to the caller's map do not affect the stored
            // values.
            values = newValues.toMap()
            val toNotify = pendingNotifications.toList()
            pendingNotifications.clear()

            toNotify.forEach {
                it.node.setAttributeValue(it.attribute, null)
            }
        }
    }

    fun getValue(name: String, context: ParseContext): Any? = synchronized(this) {
        if (context.topAttributeKey() != JGONodeAttributeKey.NONE) {
            val box = context.topBox()
            if (box != null) {
                pendingNotifications += NodeAttributeBinding(box, context.topAttributeKey())
            }
        }
        values[name]
    }
}
