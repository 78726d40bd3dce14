/*
 * Wraps a ParamValueReader so that each read passes the wrapped reader's value through a
 * conversion function, which can be given as a lambda or a Transformer.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.ParseContext

class ConvertedAttribute(
        private val provider: ParamValueReader,
        private val transformer: (Any?) -> Any?
) : ParamValueReader {
    constructor(provider: ParamValueReader, transformer: Transformer<*>) : this(provider, transformer::transform)
    open interface Transformer<out T: Any?> {
        fun transform(value: Any?): T
    }

    override fun read(context: ParseContext): Any? {
        val value = this.provider.read(context)
        return this.transformer(value)
    }
}
