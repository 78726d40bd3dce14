/*
 * Keeps its own in-memory record of the ids shown per tag, so getActiveIds works below API 23.
 * Only notifications shown and cancelled through this instance are known.
 */
package com.calreren.sdk.notifications

import android.app.Notification
import android.app.NotificationManager

internal class LegacyNotificationManager(impl: NotificationManager)
    : NotificationHandler(impl) {

    private val trackedIds = HashMap<String, MutableSet<Int>>()

    override fun show(tag: String, id: Int, notification: Notification) {
        super.show(tag, id, notification)
        trackedIds.getOrPut(tag) { HashSet() }.add(id)
    }

    override fun cancel(tag: String, id: Int) {
        super.cancel(tag, id)
        trackedIds[tag]?.remove(id)
    }

    override fun getActiveIds(tag: String): Set<Int> {
        // Returns the stored set itself, which cancel changes; callers iterating it must copy it
        // first.
        return trackedIds[tag] ?: setOf()
    }
}
