/*
 * Adapts a TextBox to ParamValueReader, so reading the text attribute returns getText's truncated
 * text.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.parsers.ParseContext

class TextSource internal constructor(private val textBox: TextBox) : ParamValueReader {
    override fun read(context: ParseContext): String? {
        return textBox.getText(context)
    }
}
