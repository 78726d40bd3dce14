/*
 * Adapts a form field into a value reader that returns the field's current value for a given parse
 * context.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.parsers.ParseContext

internal class FormFieldDataProvider(private val field: BaseFormFieldBox) : ParamValueReader {
    override fun read(context: ParseContext): Any? {
        return this.field.resolveCurrentValue(context)
    }
}
