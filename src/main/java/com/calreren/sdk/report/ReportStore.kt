/*
 * Persists report events in private shared preferences as one JSON object per property code,
 * mapping each event id to that event's stored fields. save and remove rewrite that object.
 * Loading parses it, deletes the key and rebuilds the events through ReportEvent.fromStored. Each
 * call is synchronized on the object, so read-modify-write sequences from different threads do not
 * interleave.
 */
package com.calreren.sdk.report

import android.content.Context
import android.content.SharedPreferences
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.property.JGOPropertyManager
import org.json.simple.JSONObject

/**
 * The report events flushed when the app pauses, kept per property until the next start loads
 * them back into the buffer. Loading takes the events out of the store.
 */
object ReportStore {
    private const val PREFS_NAME = "jgo_report_store"

    private val prefs: SharedPreferences
        get() = ServiceContainer.container.appContext.application
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @Synchronized
    internal fun save(event: ReportEvent) {
        // A missing or unparsable entry starts a new empty object. An event whose id is already
        // present replaces the older entry.
        val stored = JsonParser.parseJsonObject(prefs.getString(event.propertyCode, null)) ?: JSONObject()
        @Suppress("UNCHECKED_CAST")
        (stored as MutableMap<String, Any?>)[event.id] = JSONObject(event.toStored())
        prefs.edit().putString(event.propertyCode, stored.toJSONString()).apply()
    }

    /** Every stored event, whatever its property. */
    @Synchronized
    fun loadEvents(): List<ReportEvent> = prefs.all.keys.flatMap { take(it) }

    /** The stored events of the active property. */
    @Synchronized
    fun loadEventsFor(propertyManager: JGOPropertyManager): List<ReportEvent> =
        take(propertyManager.activeProperty.propertyCode)

    /** Drops a sent event, so no later start loads it again. */
    @Synchronized
    internal fun remove(event: ReportEvent) {
        val stored = JsonParser.parseJsonObject(prefs.getString(event.propertyCode, null)) ?: return
        // Nothing is written unless the id was actually present.
        if (stored.remove(event.id) != null) prefs.edit().putString(event.propertyCode, stored.toJSONString()).apply()
    }

    @Synchronized
    fun clear() {
        prefs.edit().clear().apply()
    }

    private fun take(propertyCode: String): List<ReportEvent> {
        val stored = JsonParser.parseJsonObject(prefs.getString(propertyCode, null)) ?: return emptyList()
        // The key is removed before the entries are converted. Entries that fromStored rejects are
        // therefore lost, and a second load returns an empty list.
        prefs.edit().remove(propertyCode).apply()
        return stored.values.mapNotNull { (it as? Map<*, *>)?.let { e -> ReportEvent.fromStored(propertyCode, e) } }
    }
}
