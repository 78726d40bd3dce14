/*
 * Turns a form field's validator configuration into regular expression strings. Four node
 * attributes come from the JSON config: a comma-separated list of key:value validators, plus
 * separate allowedChars, minLength and maxLength. validatorParams rebuilds a map from these on
 * every access. buildRegexes turns that map into at most two patterns: the raw regex entry, then
 * one built from the length limits and allowed characters. setAttribute and getAttribute route the
 * four keys to their attributes, so the next buildRegexes call sees any change.
 */
package com.calreren.sdk.box.params

import android.text.TextUtils
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey.*
import com.calreren.sdk.util.StringUtils
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONObject
import java.util.Locale

class FormFieldValidator(sourceBox: JGOBox, config: JSONObject?) {
    private val minLengthAttr: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(sourceBox, FORMFIELDBOX_VALIDATOR_MINLENGTH, config)
    private val maxLengthAttr: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(sourceBox, FORMFIELDBOX_VALIDATOR_MAXLENGTH, config)
    private val allowedCharsAttr: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(sourceBox, FORMFIELDBOX_VALIDATOR_ALLOWEDCHARS, config)
    private val validatorsAttr: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(sourceBox, FORMFIELDBOX_VALIDATORS, config)

    private val allowedCharsString: String?
        get() = ValueConverter.asString(allowedCharsAttr.value)

    private val maxLength: Int
        get() = ValueConverter.asInt(maxLengthAttr.value)

    private val validatorsString: String?
        get() = ValueConverter.asString(validatorsAttr.value)

    private val validatorParams: Map<String, Any>
        get() {
            val result = HashMap<String, Any>()
            val validatorsString = this.validatorsString
            if (!validatorsString.isNullOrEmpty()) {
                // escaped separators are swapped for placeholders so they survive the splits
                val validators = validatorsString
                        .replace("\\,", escapedComma)
                        .replace("\\:", escapedColon)
                        .replace("\\\\", "\\")
                        .trim()
                        .split(",")
                        .dropLastWhile(String::isEmpty)

                // An entry is used only if it splits into exactly two parts. Entries with no
                // colon, extra colons, or an empty value are skipped, because a trailing empty
                // part is dropped. Example: regex:a\:b becomes key regex with value a:b once the
                // placeholder is restored.
                for (validatorString in validators) {
                    val validatorParts = validatorString.trim().split(":")
                            .dropLastWhile(String::isEmpty)

                    if (validatorParts.size == 2) {
                        val key = validatorParts[0].trim()
                        val value = validatorParts[1].trim()
                        if (JsonEquality.equalsCaseSensitive(key, "minLength", false)) {
                            // minLength from the list is kept only as a positive integer.
                            // Non-digit text and 0 are dropped, and so are digit strings too large
                            // for Int, which fall back to Int.MIN_VALUE.
                            if (TextUtils.isDigitsOnly(value)) {
                                val intValue: Int = value.toIntOrNull() ?: Int.MIN_VALUE
                                if (intValue > 0) {
                                    result[key] = intValue
                                }
                            }
                        } else {
                            // Every other key, maxLength included, is stored as its restored text
                            // rather than as a number.
                            result[key] = value
                                    .replace(escapedComma, ",")
                                    .replace(escapedColon, ":")
                        }
                    }
                }
            }

            // allowedChars, minLength and maxLength from their own attributes override the same keys
            // from the list, as they are written afterwards.
            this.allowedCharsString?.takeIf { it.isNotEmpty() }?.let {
                result["allowedChars"] = it
            }
            // The separate length attributes take effect only when positive. At 0 or below, a
            // minLength taken from the list stays in place.
            val minLength = ValueConverter.asInt(minLengthAttr.value)
            if (minLength > 0) {
                result["minLength"] = minLength
            }
            val maxLength = this.maxLength
            if (maxLength > 0) {
                result["maxLength"] = maxLength
            }
            return result
        }

    /**
     * The raw regex entry always comes first, followed by the pattern built from the limits, if
     * there is one.
     */
    fun buildRegexes(): ArrayList<String> {
        val regexes = ArrayList<String>()
        val validatorParams = this.validatorParams
        (validatorParams["regex"] as? String)?.let { regexes.add(it) }

        // Only Int entries count as limits, and a missing or non-positive one counts as absent
        // (missing becomes -1). allowedChars is placed inside the brackets as given. Example:
        // minLength 3, maxLength 10 and allowedChars a-z give [a-z]{3,10}. The same chars with no
        // limits give [a-z]*, and nothing set gives no pattern.
        val regex: String? = when (val minLength: Int = (validatorParams["minLength"] as? Int) ?: -1) {
            in Int.MIN_VALUE..0 -> when(val maxLength: Int = (validatorParams["maxLength"] as? Int) ?: -1) {
                in Int.MIN_VALUE..0 -> when (val allowedChars = validatorParams["allowedChars"] as? String) {
                    null, "" -> null
                    else -> String.format(Locale.US, "[%s]*", allowedChars)
                }
                else -> when (val allowedChars = validatorParams["allowedChars"] as? String) {
                    null, "" -> String.format(Locale.US, ".{0,%d}", maxLength)
                    else -> String.format(Locale.US, "[%s]{0,%d}", allowedChars, maxLength)
                }
            }
            else -> when(val maxLength: Int = (validatorParams["maxLength"] as? Int) ?: -1) {
                in Int.MIN_VALUE..0 -> when (val allowedChars = validatorParams["allowedChars"] as? String) {
                    null, "" -> String.format(Locale.US, ".{%d,}", minLength)
                    else -> String.format(Locale.US, "[%s]{%d,}", allowedChars, minLength)
                }
                else -> when (val allowedChars = validatorParams["allowedChars"] as? String) {
                    null, "" -> {
                        // If minLength is greater than maxLength, the upper bound is dropped.
                        // Example: 12 and 10 give .{12,}.
                        if (minLength <= maxLength) {
                            String.format(Locale.US, ".{%d,%d}", minLength, maxLength)
                        } else {
                            String.format(Locale.US, ".{%d,}", minLength)
                        }
                    }
                    else -> {
                        if (minLength <= maxLength) {
                            String.format(Locale.US, "[%s]{%d,%d}", allowedChars, minLength, maxLength)
                        } else {
                            String.format(Locale.US, "[%s]{%d,}", allowedChars, minLength)
                        }
                    }
                }
            }
        }
        if (regex != null) {
            regexes.add(regex)
        }

        return regexes
    }

    /**
     * Only the stored attribute changes here. The derived properties read it again on their next
     * access, so there is no cached map to clear.
     */
    fun setAttribute(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            FORMFIELDBOX_VALIDATORS -> validatorsAttr.setValue(value)
            FORMFIELDBOX_VALIDATOR_ALLOWEDCHARS -> allowedCharsAttr.setValue(value)
            FORMFIELDBOX_VALIDATOR_MINLENGTH -> minLengthAttr.setValue(value)
            FORMFIELDBOX_VALIDATOR_MAXLENGTH -> maxLengthAttr.setValue(value)
            else -> Unit
        }
    }

    /**
     * The attribute itself serves as the reader for the four validator keys. Any other key gives
     * null.
     */
    fun getAttribute(attrKey: JGONodeAttributeKey): ParamValueReader? {
        return when (attrKey) {
            FORMFIELDBOX_VALIDATORS -> validatorsAttr
            FORMFIELDBOX_VALIDATOR_ALLOWEDCHARS -> allowedCharsAttr
            FORMFIELDBOX_VALIDATOR_MINLENGTH -> minLengthAttr
            FORMFIELDBOX_VALIDATOR_MAXLENGTH -> maxLengthAttr
            else -> null
        }
    }

    companion object {
        /**
         * Placeholders that hold escaped separators through the splits; they are turned back into
         * , and : in values other than minLength.
         */
        private var escapedComma = "ESCAPED_COMMA"
        private var escapedColon = "ESCAPED_COLON"
        private val TAG = FormFieldValidator::class.java.simpleName
    }
}
