package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.util.isValid
import com.calreren.sdk.util.toDouble

/**
 * coerces anything invalid into a default value
 */
internal class DefaultValueParam(
    private val inner: ParamValueReader,
    private val defaultValue: Double,
) : ParamValueReader {
    override fun read(context: ParseContext): Double {
        // Anything that does not convert to a valid Double, such as null, falls back to
        // defaultValue.
        return inner.read(context).toDouble().takeIf { it.isValid } ?: defaultValue
    }
}
