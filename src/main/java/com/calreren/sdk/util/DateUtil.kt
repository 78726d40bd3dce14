package com.calreren.sdk.util

import com.calreren.sdk.infra.reportContentError
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.infra.ServiceContainer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object DateUtil {
    /**
     * Formats date using PHP date()-style letters, one letter per token; other characters are
     * copied unchanged. A null date gives "".
     */
    @JvmStatic
    fun format(date: Date?, format: String?, timeZoneId: String? = null): String {
        if (date == null) {
            return ""
        }

        // A null or empty format falls back to defaultFormat; otherwise the format has its double
        // quotes removed first.
        val inputFormat = if (format.isNullOrEmpty()) {
            defaultFormat
        } else {
            StringUtils.stripQuotes(format)
        }

        var timeZone = defaultTimeZone
        if (timeZoneId != null) {
            timeZone = TimeZone.getTimeZone(timeZoneId)
            // TimeZone.getTimeZone returns GMT for an unknown ID. So a GMT result is reported and
            // treated as unknown, unless the ID starts with "utc" in any case.
            if (timeZone != null && timeZone.id == "GMT"
                && !timeZoneId.startsWith("utc", ignoreCase = true)
            ) {
                reportError(RuntimeException("Couldn't find timezone: '$timeZoneId'"))
                timeZone = null
            }
        }

        val c: GregorianCalendar
        // With no usable zone, the calendar uses the device default zone. timeZone is set to that
        // zone so 'e', 'I' and 'Z' below never see null.
        if (timeZone == null) {
            c = GregorianCalendar()
            timeZone = c.timeZone
        } else {
            c = GregorianCalendar(timeZone)
        }

        c.time = date

        // read all values out of calendar
        val year = c[Calendar.YEAR]
        val twoDigitYear = year % 100
        // Calendar.MONTH is 0-based, so month runs 1..12 and month - 1 indexes the month name
        // arrays.
        val month = c[Calendar.MONTH] + 1
        // dayOfWeek runs 0..6 with 0 = Sunday; it indexes shortDayNames and longDayNames directly.
        val dayOfWeek = c[Calendar.DAY_OF_WEEK] - 1
        val dayOfMonth = c[Calendar.DAY_OF_MONTH]
        val dayOfYear = c[Calendar.DAY_OF_YEAR]
        val hourOfDay = c[Calendar.HOUR_OF_DAY]
        val hour12 = c[Calendar.HOUR]
        val minute = c[Calendar.MINUTE]
        val second = c[Calendar.SECOND]
        val ms = c[Calendar.MILLISECOND]
        // Only millisecond precision exists, so this is always a multiple of 1000, e.g. 7 ms gives
        // 7000.
        val microsecond = ms * 1000

        val sb = StringBuilder()
        // Non-null here: stripQuotes returns null only for null input, and a null format was
        // replaced by defaultFormat.
        val max = inputFormat!!.length
        // There is no escape character, so a literal letter in the format is always read as a
        // token if it has one.
        for (i in 0..<max) {
            val ch = inputFormat[i]
            when (ch) {
                'd' -> {
                    // Day of month with leading zero (2 digit)
                    sb.append(if (dayOfMonth < 10) "0" else "")
                    sb.append(dayOfMonth)
                }

                'D' -> {
                    // Short textual representation of a day (3 letters)
                    sb.append(shortDayNames[dayOfWeek])
                }

                'j' -> {
                    // Day of month without leading zero (1 or 2 digit)
                    sb.append(dayOfMonth)
                }

                'l' -> {
                    // Long textual representation of the day of week (Sunday..Monday)
                    sb.append(longDayNames[dayOfWeek])
                }

                'N' -> {
                    // ISO-8601 numeric representation of day of week (1..7; 1=monday)
                    sb.append(if (dayOfWeek == 0) 7 else dayOfWeek)
                }

                'S' -> {
                    // English ordinal suffix for day (2 chars: st, nd, rd, th
                    val rem = dayOfMonth % 10
                    // 11, 12 and 13 end in 1..3 but take "th", e.g. 11th, 12th, 13th, but 21st,
                    // 22nd, 23rd.
                    val suffix = if (rem == 1 && dayOfMonth != 11) {
                        "st"
                    } else if (rem == 2 && dayOfMonth != 12) {
                        "nd"
                    } else if (rem == 3 && dayOfMonth != 13) {
                        "rd"
                    } else {
                        "th"
                    }
                    sb.append(suffix)
                }

                'w' -> {
                    // numeric representation of the day of the week (0..6; 0=sunday)
                    sb.append(dayOfWeek)
                }

                'z' -> {
                    // day of the year  (1..366)
                    sb.append(dayOfYear)
                }

                'W' -> {
                    // ISO 8601 week of the year (monday first)
                    val cal = Calendar.getInstance(timeZone)
                    // ISO 8601 week rules: weeks start Monday, and week 1 is the first week with
                    // at least 4 days in the new year.
                    cal.minimalDaysInFirstWeek = 4
                    cal.firstDayOfWeek = Calendar.MONDAY
                    cal.time = date
                    sb.append(cal[Calendar.WEEK_OF_YEAR])
                }

                'F' -> {
                    // full textual representation of a month (January .. December)
                    sb.append(longMonthNames[month - 1])
                }

                'm' -> {
                    // Numeric representation of a month, with leading zero (2 digit)
                    sb.append(if (month < 10) "0" else "")
                    sb.append(month)
                }

                'M' -> {
                    // Short textual representation of month (3 letters Jan..Dec)
                    sb.append(shortMonthNames[month - 1])
                }


                'n' -> {
                    // Numeric representation of a month, without leading zeros (1 or 2 digit)
                    sb.append(month)
                }

                't' -> {
                    // number of days in the given month (28..31)
                    sb.append(c.getActualMaximum(Calendar.DAY_OF_MONTH))
                }

                'L' -> {
                    // whether its a leap year (1 if yes, 0 if no)
                    sb.append(if (c.isLeapYear(year)) 1 else 0)
                }

                'o' -> {
                    // ISO 8601-year number (e.g. 1999 or 2003), taken from the Thursday of the date's week
                    val offset = (dayOfMonth - (dayOfWeek + 6) % 7 + 3 - dayOfMonth)
                    // offset = 3 - (dayOfWeek + 6) % 7 moves to the Thursday of the same
                    // Monday-based week. Wednesday (3) gives +1 and Sunday (0) gives -3. 86400000
                    // is the number of ms in a day.
                    val thursdayMillis = date.time + offset * 86400000L
                    val cal = Calendar.getInstance(timeZone)
                    cal.time = Date(thursdayMillis)
                    sb.append(cal[Calendar.YEAR])
                }

                'Y' -> {
                    // 4 digit year
                    sb.append(year)
                }

                'y' -> {
                    // 2 digit year
                    sb.append(if (twoDigitYear < 10) "0" else "")
                    // e.g. 2005 gives twoDigitYear = 5, printed as "05".
                    sb.append(twoDigitYear)
                }

                'a' -> {
                    // lowercase am/pm
                    sb.append(if (hourOfDay < 12) "am" else "pm")
                }

                'A' -> {
                    // uppercase AM/PM
                    sb.append(if (hourOfDay < 12) "AM" else "PM")
                }

                'u' -> {
                    // microseconds
                    sb.append(if (microsecond < 10) "00" else if (microsecond < 100) "0" else "")
                    // Pads only values below 100. Here that is just 0, printed as "000".
                    sb.append(microsecond)
                }

                'g' -> {
                    // 12 hour format without leading zero (1 or 2)
                    sb.append(if (hour12 == 0) 12 else hour12)
                }

                'G' -> {
                    // 24 hour format withOUT leading zero (0 .. 23)
                    sb.append(hourOfDay)
                }

                'h' -> {
                    // 12 hour format WITH leading zero (01 .. 12)
                    val h12 = if (hour12 == 0) 12 else hour12
                    sb.append(if (h12 < 10) "0" else "")
                    // hour12 is 0 at midnight and noon, which prints "12".
                    sb.append(h12)
                }

                'H' -> {
                    // 24 hour format with leading zero (00 .. 23)
                    sb.append(if (hourOfDay < 10) "0" else "")
                    sb.append(hourOfDay)
                }

                'i' -> {
                    // minutes with leading zero (00 .. 59)
                    sb.append(if (minute < 10) "0" else "")
                    sb.append(minute)
                }

                's' -> {
                    // seconds with leading zero (00 .. 59)
                    sb.append(if (second < 10) "0" else "")
                    sb.append(second)
                }

                'B' -> {
                    // Swatch Internet time; not supported, outputs nothing
                }

                'e' -> {
                    // timezone identifier (i.e. "Pacific Time", "US/Central"); could be "UTC"
                    sb.append(timeZone!!.id)
                }

                'I' -> {
                    // whether daylight savings is in effect (true or false)
                    sb.append(timeZone!!.inDaylightTime(date))
                }

                'O' -> {
                    // difference to GMT (-0600)
                    sb.append(SimpleDateFormat("Z", Locale.US).also { it.timeZone = timeZone }.format(date))
                }

                'P' -> {
                    // difference to GMT (-06:00)
                    sb.append(SimpleDateFormat("ZZZZZ", Locale.US).also { it.timeZone = timeZone }.format(date))
                }

                'T' -> {
                    // timezone abbreviation; could be "GMT" (EST, MST, etc)
                    sb.append(SimpleDateFormat("z", Locale.US).also { it.timeZone = timeZone }.format(date))
                }

                'Z' -> {
                    // GMT offset in seconds (-43200 .. 50400)
                    sb.append(timeZone!!.getOffset(date.time) / 1000)
                }

                'c' -> {
                    // ISO 8601 date
                    val isoUTC = TimeZone.getTimeZone("UTC")
                    // The formatter's zone is set to UTC, so 'c' ignores timeZoneId and the device
                    // zone.
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US)
                    sdf.timeZone = isoUTC
                    sb.append(sdf.format(date))
                }

                'r' -> {
                    // RFC 2822 date
                    sb.append(SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).also { it.timeZone = timeZone }.format(date))
                }

                'U' -> {
                    // seconds since unix epoch
                    sb.append(date.time / 1000)
                }

                else -> {
                    // no special symbol
                    sb.append(ch)
                }
            }
        }
        return sb.toString()
    }

    /**
     * Returns "Today" or "Yesterday" when date falls on that calendar day; otherwise it behaves
     * like format.
     */
    fun formatRelative(date: Date?, format: String?, timeZoneId: String?): String {
        if (date == null) {
            return ""
        }

        // get current date
        val now = ServiceContainer.container.timeSource.calendar
        // Cloned so the day subtraction does not change now.
        val yesterday = now.clone() as Calendar
        // Calendar.add rolls across the year boundary (Jan 1 becomes Dec 31 of the prior year), so
        // YEAR is compared along with DAY_OF_YEAR.
        yesterday.add(Calendar.DAY_OF_YEAR, -1)

        // get date
        val which = Calendar.getInstance()
        which.time = date

        // check if same year and day
        return if (now[Calendar.YEAR] == which[Calendar.YEAR] && now[Calendar.DAY_OF_YEAR] == which[Calendar.DAY_OF_YEAR]) {
            "Today"
        } else if (yesterday[Calendar.YEAR] == which[Calendar.YEAR] && yesterday[Calendar.DAY_OF_YEAR] == which[Calendar.DAY_OF_YEAR]) {
            "Yesterday"
        } else {
            format(date, format, timeZoneId)
        }
    }

    /**
     * Returns null for an empty date or format, or for text that does not parse; parse failures
     * are reported as content errors.
     */
    @JvmStatic
    fun parse(date: String?, format: String?): Date? {
        if (StringUtils.isNotEmpty(date) && StringUtils.isNotEmpty(format)) {
            // Turns the PHP-style letters used by format into a SimpleDateFormat pattern.
            val javaFormat = toJavaPattern(format)
            if (StringUtils.isNotEmpty(javaFormat)) {
                // Locale.US so day and month names are matched in English whatever the device
                // locale is.
                val df = SimpleDateFormat(javaFormat, Locale.US)
                try {
                    return df.parse(date)
                } catch (e: ParseException) {
                    reportContentError(e)
                }
            }
        }
        return null
    }

    /**
     * Unmapped characters are copied as is. SimpleDateFormat then applies its own meaning for that
     * letter, e.g. 'S' is milliseconds there.
     */
    private fun toJavaPattern(format: String?): String? {
        if (format == null || !StringUtils.isNotEmpty(format)) {
            return null
        }
        val sb = StringBuilder()
        for (ch in format.toCharArray()) {
            when (ch) {
                'd' -> {
                    // Day of month with leading zero (2 digit)
                    sb.append("dd")
                }

                'D' -> {
                    // Short textual representation of a day (3 letters)
                    sb.append("EEE")
                }

                'N', 'S', 'w', 'z' -> {
                    // passed through unchanged
                    sb.append(ch)
                }

                'j' -> {
                    // Day of month without leading zero (1 or 2 digit)
                    sb.append("d")
                }

                'l' -> {
                    // Long textual representation of the day of week
                    sb.append("E")
                }

                'F' -> {
                    // full textual representation of a month (January .. December)
                    sb.append("MMMM")
                }

                'm' -> {
                    // Numeric representation of a month, with leading zero (2 digit)
                    sb.append("MM")
                }

                'M' -> {
                    // Short textual representation of month (3 letters Jan..Dec)
                    sb.append("MMM")
                }

                'n' -> {
                    // Numeric representation of a month, wo leading zeros (1 or 2 digit)
                    sb.append("M")
                }

                't', 'L', 'W' -> {
                    // passed through unchanged
                    sb.append(ch)
                }

                'Y' -> {
                    // 4 digit year
                    sb.append("yyyy")
                }

                'y' -> {
                    // 2 digit year
                    sb.append("yy")
                }

                'a' -> {
                    // lowercase am/pm
                    sb.append("a")
                }

                'A' -> {
                    // uppercase AM/PM
                    sb.append("a")
                }

                'u' -> {
                    // microseconds; passed through unchanged
                    sb.append(ch)
                }

                'g' -> {
                    // 12 hour format without leading zero (1 or 2)
                    sb.append("h")
                }

                'G' -> {
                    // 24 hour format without leading zero (0..23)
                    sb.append("H")
                }

                'h' -> {
                    // 12 hour format with leading zero (01 .. 12)
                    sb.append("hh")
                }

                'H' -> {
                    // 24 hour format with leading zero (00 .. 23)
                    sb.append("HH")
                }

                'i' -> {
                    // minutes with leading zero (00 .. 59)
                    sb.append("mm")
                }

                's' -> {
                    // seconds with leading zero (00 .. 59)
                    sb.append("ss")
                }

                'e' -> {
                    // timezone identifier (i.e. "Pacific Time", "US/Central"); could be "UTC"
                    sb.append("z")
                }

                'I' -> {
                    // daylight savings time
                    sb.append(ch)
                }

                'O' -> {
                    // difference to GMT (-0600)
                    sb.append("Z")
                }

                'P' -> {
                    // difference to GMT (-06:00)
                    sb.append("XXX")
                }

                'T' -> {
                    // timezone abbreviation; could be "GMT"
                    sb.append("z")
                }

                'Z' -> {
                    // GMT offset in seconds (-43200 .. 50400)
                    sb.append(ch)
                }

                'U', 'c', 'r' -> {
                    // passed through unchanged
                    sb.append(ch)
                }

                'o', 'B' -> {
                    // passed through unchanged
                    sb.append(ch)
                }

                else -> {
                    sb.append(ch)
                }
            }
        }
        return sb.toString()
    }

    /**
     * Longs and Ints are epoch milliseconds. A negative number, or the string equal to now, gives
     * the current time. Other strings must be ISO 8601; anything else gives null.
     */
    @JvmStatic
    fun coerceToDate(value: Any?): Date? {
        if (value is Date) {
            return value
        } else if (value is Long) {
            val longVal = value
            if (longVal < 0) {
                return Date()
            }
            return Date(longVal)
        } else if (value is Int) {
            val intVal = value
            if (intVal < 0) {
                return Date()
            }
            // As milliseconds, the largest Int reaches only about 24.8 days past the epoch.
            return Date(intVal.toLong())
        } else if (value is String) {
            val stringValue = value
            // Matches the negative-number rule above, since now is "-1".
            if (stringValue == now) {
                // sentinel value of now
                return Date()
            }
            try {
                return iso8601Format.parse(stringValue)
            } catch (e: ParseException) {
                // ok
            }
        }
        return null
    }

    /**
     * Index 0 is Sunday, to match dayOfWeek in format.
     */
    private val shortDayNames = arrayOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
    private val longDayNames =
        arrayOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
    private val shortMonthNames =
        arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    private val longMonthNames = arrayOf(
        "January", "February", "March", "April", "May", "June", "July", "August", "September",
        "October", "November", "December"
    )

    private var defaultTimeZone: TimeZone? = null
    /**
     * Month name, day without zero, four-digit year, then 12-hour time with lowercase am/pm.
     */
    private var defaultFormat: String = "F j, Y, g:i a"

    private var now: String = "-1"

    private val iso8601Format: ISO8601DateFormat = ISO8601DateFormat()
}
