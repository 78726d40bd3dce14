/*
 * Reads the attribute's value as stored in the given parse context and returns it without
 * conversion.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.ParseContext

internal class NodeAttrParam(private val attr: JGONodeAttribute) : ParamValueReader {
    override fun read(context: ParseContext): Any? = attr.getStoredValueIn(context)
}
