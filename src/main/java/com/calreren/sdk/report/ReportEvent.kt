/*
 * Wraps one report's JSON text with its session keys, property code, creation time, id,
 * pending-debug flag and failure count, and persists it through ReportStore. The public
 * constructor reads the keys and debug flag from the settings and the active property at the
 * moment the event is made. fromStored rebuilds the same fields from a map that toStored wrote.
 * Equality and hashing use only the id, while sorting uses level, time and id.
 */
package com.calreren.sdk.report

import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.util.SdkLog
import java.util.UUID

/**
 * One buffered report event: its JSON text and the session keys it is sent with. Events order
 * from least to most important: info before error, then older before newer.
 */
class ReportEvent private constructor(
    val json: String,
    val sessionKey: String?,
    val consoleSessionKey: String?,
    val propertyCode: String,
    val time: Long,
    val id: String,
    private var debugPending: Boolean,
    failedAttempts: Int
) : Comparable<ReportEvent> {

    /**
     * Empty postal or state codes become null, and the console session key is taken only for a
     * preview app. The id is a fresh random UUID, so two events with identical JSON are still
     * different events.
     */
    constructor(settings: SettingsStore, propertyManager: JGOPropertyManager, json: String) : this(
        json,
        settings.getPostalCode()?.takeIf { it.isNotEmpty() },
        if (propertyManager.activeProperty.isPreviewApp) settings.getStateCode()?.takeIf { it.isNotEmpty() } else null,
        propertyManager.activeProperty.propertyCode,
        System.currentTimeMillis(),
        UUID.randomUUID().toString(),
        settings.isDebugMode,
        0
    )

    var failedAttempts: Int = failedAttempts
        private set

    /**
     * This is a plain text match: only the exact form with no spaces around the colon counts, so
     * "level": "ERROR" written with spaces reads as info.
     */
    val isError: Boolean get() = json.contains("\"level\":\"ERROR\"")

    /** Set while the debug setting asks for the event to be written to the log as well. */
    val isDebugPending: Boolean get() = debugPending

    /**
     * The pending flag is cleared before logging. A second call still logs, but isDebugPending
     * already reports false.
     */
    fun sendDebug() {
        debugPending = false
        SdkLog.debug(TAG, json)
    }

    fun markFailed() {
        failedAttempts++
    }

    /** Keeps the event in the store, from which the next start loads it again. */
    fun flush() {
        ReportStore.save(this)
    }

    /**
     * Example: an info event at time 200 sorts before an error at time 100, because false orders
     * before true. Two info events with the same time fall back to comparing their ids.
     */
    override fun compareTo(other: ReportEvent): Int = compareValuesBy(this, other, { it.isError }, { it.time }, { it.id })

    /**
     * Two events with the same id are equal even when their other fields differ, which matches how
     * ReportStore files events under their id.
     */
    override fun equals(other: Any?): Boolean = other is ReportEvent && id == other.id

    override fun hashCode(): Int = id.hashCode()

    /**
     * propertyCode is left out because the store keeps the map under that code as its key.
     */
    internal fun toStored(): Map<String, Any?> = mapOf(
        KEY_JSON to json, KEY_SESSION_KEY to sessionKey, KEY_CONSOLE_SESSION_KEY to consoleSessionKey,
        KEY_TIME to time, KEY_ID to id, KEY_DEBUG to debugPending, KEY_FAILED to failedAttempts
    )

    companion object {
        private val TAG = ReportEvent::class.java.simpleName
        private const val KEY_JSON = "json"
        private const val KEY_SESSION_KEY = "session_key"
        private const val KEY_CONSOLE_SESSION_KEY = "console_session_key"
        private const val KEY_TIME = "time"
        private const val KEY_ID = "id"
        private const val KEY_DEBUG = "debug"
        private const val KEY_FAILED = "failed"

        // Returns null when json or id is missing. A missing time becomes 0, so the event sorts as
        // the oldest. Numbers are read through Number, so both integral and floating values load.
        internal fun fromStored(propertyCode: String, stored: Map<*, *>): ReportEvent? {
            val json = stored[KEY_JSON] as? String ?: return null
            val id = stored[KEY_ID] as? String ?: return null
            return ReportEvent(
                json,
                stored[KEY_SESSION_KEY] as? String,
                stored[KEY_CONSOLE_SESSION_KEY] as? String,
                propertyCode,
                (stored[KEY_TIME] as? Number)?.toLong() ?: 0L,
                id,
                stored[KEY_DEBUG] as? Boolean ?: false,
                (stored[KEY_FAILED] as? Number)?.toInt() ?: 0
            )
        }
    }
}
