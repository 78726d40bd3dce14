package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.util.toInt

internal class IntegerAttrParam(private val attr: JGONodeAttribute) : ParamValueReader {
    /**
     * Converts the stored value to Int when read, not when built.
     */
    override fun read(context: ParseContext): Int = attr.getStoredValueIn(context).toInt()
}
