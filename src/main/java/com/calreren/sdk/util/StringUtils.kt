/*
 * Holds stateless string helpers: quote stripping, text replacement, lenient number and boolean
 * parsing that falls back to a default, word capitalization, and a small-caps SpannableString
 * builder. Of the parsers, only parseDoubleOrDefault reports a bad number through
 * reportContentError.
 */
package com.calreren.sdk.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import com.calreren.sdk.infra.reportContentError

object StringUtils {

    @JvmStatic
    fun stripQuotes(value: String?): String? {
        if (value == null || value.isEmpty()) {
            return value
        }

        var chomped = value.trim()
        var len = chomped.length
        if (len == 0) {
            // Whitespace-only input comes back as the original untrimmed string, not the trimmed
            // one.
            return value
        }

        // edge cases
        if (len == 1 && chomped[0] == '"') {
            return ""
        }

        // Every double quote is removed, inner ones too, so ' "a"b ' becomes ab.
        chomped = chomped.replace("\"", "")
        len = chomped.length
        if (len == 0) {
            return ""
        } else if (len == 1 && chomped[0] == '\'') {
            return ""
        } else if (len == 2 && chomped[0] == '\'' && chomped[1] == '\'') {
            return ""
        }

        // if string is surrounded in quotes, return just the contents, i.e. chomp both sides
        if (chomped[0] == '"' && chomped[len - 1] == '"') {
            return chomped.substring(1, len - 1)
        } else if (chomped[0] == '"') {
            // chomp the front
            return chomped.substring(1)
        } else if (chomped[len - 1] == '"') {
            // chomp the end
            return chomped.substring(0, len - 1)
        }

        return chomped
    }

    @JvmStatic
    fun unwrapQuotes(string: String): String {
        // A string under two characters can't hold a quote pair, so a lone double quote comes back
        // unchanged.
        if (string.length < 2) {
            return string
        }
        return if (string.startsWith("\"") && string.endsWith("\"")) {
            string.substring(1, string.length - 1)
        } else {
            string
        }
    }

    /**
     * An empty search string returns text unchanged, because replace with an empty pattern would
     * insert the replacement between every character.
     */
    @JvmStatic
    fun replaceText(text: String, repl: String, with: String): String = if (repl.isEmpty()) text else text.replace(repl, with, ignoreCase = false) // match case

    @JvmStatic
    fun isNotEmpty(value: String?): Boolean = !(value == null || value.isEmpty())

    @JvmStatic
    fun isNullOrBlank(str: String?): Boolean = str == null || str.isBlank()

    @JvmStatic
    fun padWithZeros(value: String?, width: Int): String? = value?.padStart(width, '0')

    @JvmStatic
    fun parseDoubleOrDefault(str: String?, default: Double): Double {
        if (str.isNullOrBlank()) {
            return default
        }
        return try {
            str.toDouble()
        } catch (e: NumberFormatException) {
            // Unparseable text is reported as a content error before the default is returned.
            reportContentError(e)
            default
        }
    }

    @JvmStatic
    fun parseBooleanOrDefault(str: String?, default: Boolean?): Boolean? {
        if (str.isNullOrBlank()) {
            return default
        }
        // first try to parse as int so that numeric values map to true (non-zero) or false (zero)
        return try {
            // Numbers decide first: "2" gives true and "0" false.
            val intVal = str.toInt()
            intVal != 0
        } catch (e: NumberFormatException) {
            // Non-numeric text is true only for "true" in any case, so "yes" gives false.
            str.toBoolean()
        }
    }

    @JvmStatic
    fun parseBoolean(str: String?, default: Boolean): Boolean = parseBooleanOrDefault(str, default)!!

    @JvmStatic
    fun parseIntOrDefault(str: String?, default: Int): Int {
        if (str.isNullOrBlank()) {
            return default
        }
        return try {
            str.toInt()
        } catch (e: NumberFormatException) {
            // A bad number falls back silently, and " 5" fails too since toInt doesn't trim.
            default
        }
    }

    @JvmStatic
    fun capitalizeWords(str: String?): String {
        if (str.isNullOrEmpty()) {
            return ""
        }

        val buffer = str.toCharArray()
        var capitalizeNext = true
        for (i in buffer.indices) {
            val ch = buffer[i]
            if (ch.isLetter()) {
                if (capitalizeNext) {
                    buffer[i] = ch.uppercaseChar()
                    capitalizeNext = false
                }
            } else {
                // Letters are only raised, never lowered, and only whitespace turns capitalizeNext
                // back on, so "o'neil 3rd" gives "O'neil 3rd".
                capitalizeNext = ch.isWhitespace()
            }
        }
        return String(buffer)
    }

    @JvmStatic
    fun createSmallCaps(str: String?): SpannableString {
        if (str.isNullOrBlank()) {
            return SpannableString("")
        }

        // scale each of the lowercase chars down to 75%
        val buffer = str.toCharArray()
        // Each run of ascii lowercase letters gets a start index here and an end index in
        // smallEnd, at position smallIndex.
        val smallBegin = IntArray(buffer.size)
        val smallEnd = IntArray(buffer.size)
        var smallIndex = 0
        var inSmallCaps = false
        for (i in buffer.indices) {
            val c = buffer[i].code
            if (c in 97..122) { // ascii a-z
                if (!inSmallCaps) {
                    smallBegin[smallIndex] = i
                    inSmallCaps = true
                }
                // The letter is uppercased in place, so "Hello" becomes "HELLO" with one run from
                // 1 to 5.
                buffer[i] = (c - 97 + 65).toChar() // set to upper case
            } else if (inSmallCaps) {
                smallEnd[smallIndex] = i
                smallIndex++
                inSmallCaps = false
            }
        }
        if (inSmallCaps) {
            smallEnd[smallIndex] = buffer.size // end of string
        }

        // apply the spans
        val span = SpannableString(String(buffer))
        var j = 0
        val len = minOf(smallBegin.size, smallEnd.size)
        while (j < len) {
            // Each run is drawn at 75% size, so the uppercased former lowercase letters look like
            // small caps.
            span.setSpan(RelativeSizeSpan(0.75f), smallBegin[j], smallEnd[j], Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            j++
        }
        return span
    }
}
