/*
 * Reads the attribute's value as stored in the given parse context and converts it to Int with
 * ValueConverter.asInt.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.util.ValueConverter

internal class IntegerAttrParam(private val attr: JGONodeAttribute) : ParamValueReader {
    override fun read(context: ParseContext): Int = ValueConverter.asInt(attr.getStoredValueIn(context))
}
