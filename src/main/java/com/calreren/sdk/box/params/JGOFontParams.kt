/*
 * Holds a box's five font attributes and turns their values into typed results. Each is built from
 * the same JSON object when the params object is created. Each getter reads its attribute through
 * a ParseContext and converts the raw value with ValueConverter. String values are mapped onto the
 * nested enums, which match case-insensitively and fall back to the normal or none constant for
 * null or unknown text. setAttribute and getAttribute route a JGONodeAttributeKey to the matching
 * attribute, so a later write changes what later reads return.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.util.NumberUtils.isNotMinValue
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.util.NumberUtils
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONObject
import java.util.Locale

class JGOFontParams(box: JGOBox, json: JSONObject?) {
    enum class FontStyle {
        FONT_STYLE_NORMAL,
        FONT_STYLE_ITALIC,
        FONT_STYLE_OBLIQUE;

        companion object {
            /**
             * Lowercasing with Locale.US makes "ITALIC" and "Italic" match on any device locale;
             * null or any other text, such as "bold", yields FONT_STYLE_NORMAL.
             */
            fun fromString(s: String?): FontStyle = when (s?.lowercase(Locale.US)) {
                "italic" -> FONT_STYLE_ITALIC
                "oblique" -> FONT_STYLE_OBLIQUE
                else -> FONT_STYLE_NORMAL
            }
        }
    }

    enum class FontWeight {
        FONT_WEIGHT_NORMAL,
        FONT_WEIGHT_BOLD;

        companion object {
            /**
             * Only "bold", in any case, gives bold; a numeric weight such as "700" maps to
             * FONT_WEIGHT_NORMAL.
             */
            fun fromString(s: String?): FontWeight =
                if(s?.lowercase(Locale.US) == "bold") FONT_WEIGHT_BOLD
                else FONT_WEIGHT_NORMAL
        }
    }

    enum class FontVariant {
        FONT_VARIANT_NONE,
        FONT_VARIANT_SMALLCAPS;

        companion object {
            /**
             * The hyphenated token "small-caps" is required, so "smallcaps" returns
             * FONT_VARIANT_NONE.
             */
            fun fromString(s: String?): FontVariant =
                if (s?.lowercase(Locale.US) == "small-caps") FONT_VARIANT_SMALLCAPS
                else FONT_VARIANT_NONE
        }
    }

    /**
     * All five attributes are created eagerly from the same json, which may be null.
     */
    private val fontSize: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(
        box=box,
        key = JGONodeAttributeKey.FONT_SIZE,
        source = json,
    )
    private val fontFamily: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(
        box=box,
        key = JGONodeAttributeKey.FONT_FAMILY,
        source = json,
    )
    private val fontWeight: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(
        box=box,
        key = JGONodeAttributeKey.FONT_WEIGHT,
        source = json,
    )
    private val fontStyle: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(
        box=box,
        key = JGONodeAttributeKey.FONT_STYLE,
        source = json,
    )
    private val fontVariant: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(
        box=box,
        key = JGONodeAttributeKey.FONT_VARIANT,
        source = json,
    )

    fun getFontFamily(context: ParseContext): String {
        // A missing or non-string family converts to null and is returned as the empty string, so
        // callers never get null.
        return ValueConverter.asString(fontFamily.read(context)) ?: ""
    }

    fun getFontStyle(context: ParseContext): FontStyle {
        return FontStyle.fromString(ValueConverter.asString(fontStyle.read(context)))
    }

    /**
     * Unlike the other getters, this one defaults to ParseContext.EMPTY, so it can be called
     * without a context.
     */
    fun getFontVariant(context: ParseContext = ParseContext.EMPTY): FontVariant {
        return FontVariant.fromString(ValueConverter.asString(fontVariant.read(context)))
    }

    fun getFontWeight(context: ParseContext): FontWeight {
        return FontWeight.fromString(ValueConverter.asString(fontWeight.read(context)))
    }

    fun getFontSize(context: ParseContext): Int {
        var result = ValueConverter.asInt(fontSize.read(context))
        // When the converted size fails isNotMinValue, the key's initialValue is used instead.
        // That value must be an Int, or the cast throws ClassCastException.
        if (!result.isNotMinValue()) {
            result = JGONodeAttributeKey.FONT_SIZE.initialValue as Int
        }
        return result
    }

    fun isBold(context: ParseContext): Boolean {
        return getFontWeight(context) == FontWeight.FONT_WEIGHT_BOLD
    }

    fun isItalic(context: ParseContext): Boolean {
        return getFontStyle(context) == FontStyle.FONT_STYLE_ITALIC
    }

    val version: Int
        get() = 1

    /**
     * Keys outside the font group are silently ignored.
     */
    fun setAttribute(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            JGONodeAttributeKey.FONT_FAMILY -> fontFamily.setValue(value)
            JGONodeAttributeKey.FONT_SIZE -> fontSize.setValue(value)
            JGONodeAttributeKey.FONT_STYLE -> fontStyle.setValue(value)
            JGONodeAttributeKey.FONT_WEIGHT -> fontWeight.setValue(value)
            JGONodeAttributeKey.FONT_VARIANT -> fontVariant.setValue(value)
            else -> { }
        }
    }

    /**
     * Returns the attribute object itself, so a value set through it is seen by the getters; null
     * for keys outside the font group.
     */
    fun getAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute? {
        return when (attrKey) {
            JGONodeAttributeKey.FONT_FAMILY -> fontFamily
            JGONodeAttributeKey.FONT_SIZE -> fontSize
            JGONodeAttributeKey.FONT_STYLE -> fontStyle
            JGONodeAttributeKey.FONT_WEIGHT -> fontWeight
            JGONodeAttributeKey.FONT_VARIANT -> fontVariant
            else -> null
        }
    }

    companion object {
        // The default font size
        private const val DEFAULT_FONT_SIZE = 12
    }

}
