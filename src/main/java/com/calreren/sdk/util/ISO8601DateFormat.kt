/*
 * Rewrites the offset into a form SimpleDateFormat can read, then tries a fixed list of patterns
 * from most to least detailed. The first pattern that consumes the whole text wins, and
 * ParseException is thrown when none does. Each attempt builds a new non-lenient formatter, so no
 * formatter state is shared between calls.
 */
package com.calreren.sdk.util

import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Parses ISO 8601 dates: a date, or a date and time with optional seconds, fraction and offset. */
class ISO8601DateFormat {
    @Throws(ParseException::class)
    fun parse(source: String): Date {
        // "Z" and "+hh:mm" become "+0000" and "+hhmm", the form SimpleDateFormat's Z reads.
        val text = if (source.endsWith("Z")) source.dropLast(1) + "+0000"
        else source.replace(Regex("([+-]\\d\\d):(\\d\\d)$"), "$1$2")
        // Patterns with an offset come first. Text without an offset fails them and falls to the
        // offset-free ones, which read the time in the JVM's default zone.
        for (pattern in patterns) {
            val position = ParsePosition(0)
            // Non-lenient, so out-of-range fields such as month 13 are rejected instead of rolled
            // over.
            val date = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(text, position)
            // This parse overload stops at the first character it cannot read instead of throwing.
            // Requiring the index to reach the end rejects leftovers, such as seconds meeting the
            // minutes-only pattern.
            if (date != null && position.index == text.length) {
                return date
            }
        }
        throw ParseException("Unparseable ISO 8601 date: \"$source\"", 0)
    }

    private val patterns = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"
    )
}
