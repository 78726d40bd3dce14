/*
 * Wraps another reader so that its result always comes back as a Double, with NaN replaced by a
 * fixed default.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.util.NumberUtils.isNotNaN
import com.calreren.sdk.util.ValueConverter

/**
 * coerces anything invalid into a default value
 */
internal class DefaultValueParam(
    private val inner: ParamValueReader,
    private val defaultValue: Double,
) : ParamValueReader {
    /**
     * The inner result goes through asDouble. Only a NaN result is swapped for defaultValue;
     * infinities pass through unchanged.
     */
    override fun read(context: ParseContext): Double {
        return ValueConverter.asDouble(inner.read(context)).takeIf { it.isNotNaN() } ?: defaultValue
    }
}
