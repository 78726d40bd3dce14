/*
 * Supplies a fixed value, which read returns unchanged whatever the parse context.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.ParseContext

internal class ConstantParam(private val value: Any?) : ParamValueReader {
    override fun read(context: ParseContext): Any? = value
}
