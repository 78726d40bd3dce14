/*
 * Pairs a box with one attribute key; toString returns Any's class-and-hash form instead of the
 * field list.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeKey

data class NodeAttributeBinding(val node: JGOBox, val attribute: JGONodeAttributeKey) {
    override fun toString(): String = super.toString()
}
