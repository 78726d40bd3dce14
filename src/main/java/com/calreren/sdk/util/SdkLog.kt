/*
 * Routes all SDK logging through log, which maps a Level to android.util.Log's priority and fills
 * in defaults for a null tag or message. The short and long helper names are aliases in pairs for
 * four of the levels.
 */
package com.calreren.sdk.util

import android.util.Log

/**
 * The SDK's log calls, written to android.util.Log. [baseUrlOverride], when set, replaces the server
 * that UrlBuilder.baseUrl would build from the settings; nothing sets it unless code does.
 */
object SdkLog {

    /**
     * Each level carries the matching android.util.Log priority constant, which Log.println takes
     * directly.
     */
    enum class Level(val priority: Int) { VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR) }

    @JvmStatic
    var baseUrlOverride: String? = null

    /**
     * With JvmOverloads, Java callers can pass two arguments and get DEBUG.
     */
    @JvmStatic
    @JvmOverloads
    fun log(tag: String?, msg: String?, level: Level = Level.DEBUG) {
        // A null tag becomes "JGO" and a null message the text "null".
        Log.println(level.priority, tag ?: "JGO", msg ?: "null")
    }

    /**
     * Each pair, such as d and debug or error and logError, logs at the same level; VERBOSE is
     * reachable only through log.
     */
    @JvmStatic fun d(tag: String?, msg: String?) = log(tag, msg, Level.DEBUG)
    @JvmStatic fun debug(tag: String?, msg: String?) = log(tag, msg, Level.DEBUG)
    @JvmStatic fun info(tag: String?, msg: String?) = log(tag, msg, Level.INFO)
    @JvmStatic fun logMessage(tag: String?, msg: String?) = log(tag, msg, Level.INFO)
    @JvmStatic fun warn(tag: String?, msg: String?) = log(tag, msg, Level.WARN)
    @JvmStatic fun warning(tag: String?, msg: String?) = log(tag, msg, Level.WARN)
    @JvmStatic fun error(tag: String?, msg: String?) = log(tag, msg, Level.ERROR)
    @JvmStatic fun logError(tag: String?, msg: String?) = log(tag, msg, Level.ERROR)

    /** android.util.Log writes at once; nothing is buffered. */
    @JvmStatic fun flush() {}
}
