/*
 * Models a text element. Most of its attributes are read from the box JSON when it is built, while
 * text width and height are expression attributes resolved by measuring through the scene's text
 * utilities. setAttributeValue sends font keys to a JGOFontParams and text keys to their
 * attributes. findAttribute returns those attributes directly, except for the text key, which
 * yields a TextSource so readers get truncated text. Text flows through getText, which truncates
 * it to the maximum length, then getTransformedText, which applies the case transform, then
 * getSpannedText, which turns it into HTML spans. Keys that match no branch go to JGOBox.
 */
package com.calreren.sdk.box

import android.os.Build
import android.text.Html
import android.text.Spanned
import com.calreren.sdk.box.params.JGOFontParams
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGOTextUtils
import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.box.params.TypedParam
import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.util.NumberUtils
import com.calreren.sdk.util.StringUtils
import com.calreren.sdk.util.ValueConverter

class TextBox(parameters: JGOBox.BoxParameters) : JGOBox(parameters) {
    private val text = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.TEXTBOX_TEXT,
        parameters.json
    )
    private val textIndent = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.TEXTBOX_TEXT_INDENT,
        parameters.json
    )
    private val textAlign = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.TEXTBOX_TEXT_ALIGN,
        parameters.json
    )
    private val textTransform = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.TEXTBOX_TEXT_TRANSFORM,
        parameters.json
    )
    private val textDecoration = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.TEXTBOX_TEXT_DECORATION,
        parameters.json
    )
    /**
     * Font keys are written here, but findAttribute never returns it; callers reach it through
     * textFontParams.
     */
    private val fontParams = JGOFontParams(this, parameters.json)
    private val maxLength = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.TEXTBOX_TEXT_MAXLENGTH,
        parameters.json
    )
    private val markupSupport = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.TEXTBOX_MARKUP_SUPPORT,
        parameters.json
    )

    /**
     * The value comes from WidthResolver at read time rather than from the JSON.
     */
    private val textWidth = JGONodeAttribute.createExpressionAttribute(
        this,
        WidthResolver,
        JGONodeAttributeKey.TEXTBOX_TEXT_WIDTH
    )

    private val textHeight = JGONodeAttribute.createExpressionAttribute(
        this,
        HeightResolver,
        JGONodeAttributeKey.TEXTBOX_TEXT_HEIGHT
    )

    private val lineHeight = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.TEXTBOX_LINE_HEIGHT,
        parameters.json
    )

    private val letterSpacing = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.TEXTBOX_LETTER_SPACING,
        parameters.json
    )

    override fun setAttributeValue(attrKey: JGONodeAttributeKey, v: Any?) {
        when {
            JGONodeAttributeKey.isFontAttribute(attrKey) -> fontParams.setAttribute(attrKey, v)
            else -> when (attrKey) {
                JGONodeAttributeKey.TEXTBOX_TEXT -> text.assignValue(v)
                JGONodeAttributeKey.TEXTBOX_TEXT_HEIGHT -> textHeight.assignValue(v)
                JGONodeAttributeKey.TEXTBOX_TEXT_WIDTH -> textWidth.assignValue(v)
                JGONodeAttributeKey.TEXTBOX_TEXT_MAXLENGTH -> maxLength.assignValue(v)
                JGONodeAttributeKey.TEXTBOX_TEXT_ALIGN -> textAlign.assignValue(v)
                JGONodeAttributeKey.TEXTBOX_TEXT_DECORATION -> textDecoration.assignValue(v)
                JGONodeAttributeKey.TEXTBOX_TEXT_INDENT -> textIndent.assignValue(v)
                JGONodeAttributeKey.TEXTBOX_TEXT_TRANSFORM -> textTransform.assignValue(v)
                JGONodeAttributeKey.TEXTBOX_MARKUP_SUPPORT -> markupSupport.assignValue(v)
                JGONodeAttributeKey.TEXTBOX_LETTER_SPACING -> letterSpacing.assignValue(v)
                JGONodeAttributeKey.TEXTBOX_LINE_HEIGHT -> lineHeight.assignValue(v)
                else -> super.setAttributeValue(attrKey, v)
            }
        }
    }

    /**
     * Unlike setAttributeValue, this has no font branch, so font keys are looked up through the
     * superclass.
     */
    override fun findAttribute(key: JGONodeAttributeKey): ParamValueReader? {
        return when (key) {
            // Creates a fresh TextSource per lookup, which reads through getText so the truncation
            // applies.
            JGONodeAttributeKey.TEXTBOX_TEXT -> TextSource(this)
            JGONodeAttributeKey.TEXTBOX_TEXT_MAXLENGTH -> maxLength
            JGONodeAttributeKey.TEXTBOX_MARKUP_SUPPORT -> markupSupport
            JGONodeAttributeKey.TEXTBOX_TEXT_WIDTH -> textWidth
            JGONodeAttributeKey.TEXTBOX_TEXT_HEIGHT -> textHeight
            JGONodeAttributeKey.TEXTBOX_TEXT_ALIGN -> textAlign
            JGONodeAttributeKey.TEXTBOX_TEXT_DECORATION -> textDecoration
            JGONodeAttributeKey.TEXTBOX_TEXT_INDENT -> textIndent
            JGONodeAttributeKey.TEXTBOX_TEXT_TRANSFORM -> textTransform
            JGONodeAttributeKey.TEXTBOX_LETTER_SPACING -> letterSpacing
            JGONodeAttributeKey.TEXTBOX_LINE_HEIGHT -> lineHeight
            else -> super.findAttribute(key)
        }
    }

    /**
     * Reads both the text and the maximum length in the given context. Example: a maximum of 5
     * with text "Hello world" gives "Hello...". A maximum of 0 or less, or one at least as long as
     * the text, leaves the text as is.
     */
    fun getText(context: ParseContext): String? {
        val textLength = ValueConverter.asInt(maxLength.read(context))
        var text = ValueConverter.asString(this.text.read(context))
        // Truncate to the configured maximum length and mark the cut with an ellipsis
        if (text != null && textLength > 0 && textLength < text.length) {
            text = text.substring(0, textLength) + "..."
        }
        return text
    }

    fun getSpannedText(context: ParseContext): Spanned? {
        val txt = getTransformedText(context)
        // Null and empty text both give null rather than an empty Spanned.
        if (txt == null || txt.isEmpty()) {
            return null
        }
        // Newlines become line breaks before parsing, since HTML parsing would otherwise fold them
        // into whitespace. markupSupport is not consulted here, so the text is always parsed as
        // HTML.
        val markup = txt.replace("\n", "<br/>")
        // API 24 and later pass FROM_HTML_MODE_LEGACY; older versions use the one-argument
        // overload.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
            markup,
            Html.FROM_HTML_MODE_LEGACY
        ) else Html.fromHtml(markup)
    }

    fun getLetterSpacing(context: ParseContext): Double {
        return ValueConverter.asDouble(letterSpacing.read(context))
    }

    fun getLineHeight(context: ParseContext): Double {
        return ValueConverter.asDouble(lineHeight.read(context))
    }

    fun getTransformedText(context: ParseContext): String? {
        val txt = getText(context)

        // Null or empty text is returned unchanged, so no transform is parsed for it.
        if (txt == null || txt.isEmpty()) {
            return txt
        }

        val transformType = JGOTextUtils.parseTextTransform(ValueConverter.asString(textTransform.read(context)))

        // Any parsed value other than the three handled cases leaves the text unchanged. Case
        // changes use the device's default locale.
        return when (transformType) {
            JGOTextUtils.TextTransform.CAPITALIZE -> StringUtils.capitalizeWords(txt)
            JGOTextUtils.TextTransform.LOWERCASE -> txt.lowercase(java.util.Locale.getDefault())
            JGOTextUtils.TextTransform.UPPERCASE -> txt.uppercase(java.util.Locale.getDefault())
            else -> txt
        }
    }

    /**
     * Uses the empty parse context, so the answer reflects only values readable without one. A
     * positive truncation never empties a non-empty text.
     */
    fun isTextEmpty(): Boolean = getText(ParseContext.EMPTY).isNullOrEmpty()

    fun isMarkupSupported(context: ParseContext = ParseContext.EMPTY): Boolean {
        return ValueConverter.asBooleanOrFalse(markupSupport.read(context))
    }

    // Measures the rendered text width when the box is visible; falls back to the stored value
    private object WidthResolver: TypedParam {
        override fun parse(attr: JGONodeAttribute, context: ParseContext): Any? {
            // This resolver is used only by attributes created in this class, so the node is
            // expected to be a TextBox. A missing node throws.
            val tb = attr.node!! as TextBox
            if (tb.evaluateVisible(context)) {
                // The measurement input is the box's own integer value in this context.
                // Int.MIN_VALUE below marks an invalid input, so the validity check fails and the
                // stored value is returned.
                val width: Int = tb.resolveIntValue(context)
                val estimatedWidth = if (NumberUtils.isValidDimension(width)) {
                    tb.scene.sceneLoader.textUtils.measureTextBoxWidth(tb, width, context)
                } else {
                    Int.MIN_VALUE
                }
                if (NumberUtils.isValidDimension(estimatedWidth)) {
                    return estimatedWidth
                }
            }
            // Also reached when the box is not visible, so a hidden box reports whatever width was
            // last stored.
            return attr.storedValue
        }
    }

    // Measures the rendered text height when the box is visible; falls back to the stored value
    private object HeightResolver: TypedParam {
        /**
         * The same fallback rules as for width, except that the measurement input is the current
         * bounds width, not resolveIntValue.
         */
        override fun parse(attr: JGONodeAttribute, context: ParseContext): Any? {
            val tb = attr.node!! as TextBox
            if (tb.evaluateVisible(context)) {
                // Reads the width in the same context, so the height follows the width currently
                // resolved for the box.
                val attrValue: Int = ValueConverter.asInt(tb.bounds.width.read(context))

                val estimatedHeight = if (NumberUtils.isValidDimension(attrValue)) {
                    tb.scene.sceneLoader.textUtils.measureTextBoxHeight(tb, attrValue, context)
                } else {
                    Int.MIN_VALUE
                }
                if (NumberUtils.isValidDimension(estimatedHeight)) {
                    return estimatedHeight
                }
            }
            return attr.storedValue
        }
    }

    val textFontParams get() = fontParams
    /**
     * Reads the stored value directly rather than through a parse context, unlike the getters
     * above. getDecoration does the same.
     */
    fun getAlignment(): JGOTextUtils.TextAlign? {
        return JGOTextUtils.parseTextAlign(
            ValueConverter.asString(
                textAlign.value
            )
        )
    }

    fun getDecoration(): JGOTextUtils.TextDecoration? {
        return JGOTextUtils.parseTextDecoration(
            ValueConverter.asString(
                textDecoration.value
            )
        )
    }

    companion object {
        private val TAG = TextBox::class.java.simpleName
    }
}
