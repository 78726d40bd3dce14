/*
 * Holds a form field box's text-entry settings: placeholder text and color, keyboard type,
 * password flag and capitalization. Each is built once from the parent box and the same JSON.
 * Unlike the font params, these are read from the attribute's stored value without a ParseContext
 * and then converted by ValueConverter. String results default to the empty string and the
 * password flag to false. The nested enums match exact strings and fall back to their default
 * constant.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONObject

class JGOFormTextParams(parentBox: JGOBox, json: JSONObject?) {
    enum class KeyboardType {
        KEYBOARDTYPE_DEFAULT,
        KEYBOARDTYPE_PHONE,
        KEYBOARDTYPE_NUMBER,
        KEYBOARDTYPE_EMAIL;

        companion object {
            /**
             * Matching is exact and case-sensitive, so "Email", null or the empty fallback from
             * keyboardTypeValue all give KEYBOARDTYPE_DEFAULT.
             */
            fun fromString(s: String?): KeyboardType = when (s) {
                "number" -> KEYBOARDTYPE_NUMBER
                "email" -> KEYBOARDTYPE_EMAIL
                "phone" -> KEYBOARDTYPE_PHONE
                else -> KEYBOARDTYPE_DEFAULT
            }
        }
    }

    enum class Capitalization {
        CAPITALIZATION_NONE,
        CAPITALIZATION_FIRST,
        CAPITALIZATION_ALL;

        companion object {
            /**
             * Only "first" and "all" are recognized; anything else, including the empty fallback
             * from capitalizationValue, means CAPITALIZATION_NONE.
             */
            fun fromString(s: String?): Capitalization = when (s) {
                "first" -> CAPITALIZATION_FIRST
                "all" -> CAPITALIZATION_ALL
                else -> CAPITALIZATION_NONE
            }
        }

    }

    private val placeholder: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(
        box=parentBox,
        key = JGONodeAttributeKey.FORMFIELDBOX_TEXT_PLACEHOLDER,
        source = json,
    )
    private val placeholderColor: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(
        box=parentBox,
        key = JGONodeAttributeKey.FORMFIELDBOX_TEXT_PLACEHOLDER_COLOR,
        source = json,
    )
    private val keyboardType: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(
        box=parentBox,
        key = JGONodeAttributeKey.FORMFIELDBOX_TEXT_KEYBOARD,
        source = json,
    )

    private val password: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(
        box=parentBox,
        key = JGONodeAttributeKey.FORMFIELDBOX_TEXT_ISPASSWORD,
        source = json,
    )

    private val capitalization: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(
        box=parentBox,
        key = JGONodeAttributeKey.FORMFIELDBOX_TEXT_CAPITALIZATION,
        source = json,
    )

    val isPassword: Boolean
        get() = ValueConverter.asBooleanOrFalse(password.value)

    val capitalizationValue: String
        get() = ValueConverter.asString(capitalization.value) ?: ""

    val keyboardTypeValue: String
        get() = ValueConverter.asString(keyboardType.value) ?: ""

    /**
     * The value goes through capitalizationValue, so a null attribute value arrives as "" and
     * resolves to CAPITALIZATION_NONE.
     */
    fun getCapitalization(): Capitalization {
        return Capitalization.fromString(capitalizationValue)
    }

    fun getKeyboardType(): KeyboardType {
        return KeyboardType.fromString(keyboardTypeValue)
    }

    val placeholderText: String
        get() = ValueConverter.asString(placeholder.value) ?: ""

    val placeholderColorValue: String
        get() = ValueConverter.asString(placeholderColor.value) ?: ""

    /**
     * Keys other than the five text-field keys are ignored without error.
     */
    fun setAttribute(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_ISPASSWORD -> password.setValue(value)
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_KEYBOARD -> keyboardType.setValue(value)
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_CAPITALIZATION -> capitalization.setValue(value)
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_PLACEHOLDER -> placeholder.setValue(value)
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_PLACEHOLDER_COLOR -> placeholderColor.setValue(value)
            else -> {}
        }
    }

    /**
     * Returns the attribute itself, so a setValue on it is seen by the getters above; null for
     * unrelated keys.
     */
    fun getAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute? {
        return when (attrKey) {
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_ISPASSWORD -> password
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_KEYBOARD -> keyboardType
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_CAPITALIZATION -> capitalization
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_PLACEHOLDER -> placeholder
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_PLACEHOLDER_COLOR -> placeholderColor
            else -> null
        }
    }

}
