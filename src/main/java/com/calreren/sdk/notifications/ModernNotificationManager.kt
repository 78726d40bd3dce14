/*
 * Answers getActiveIds from the notifications the system currently shows, keeping the ids whose
 * tag matches. It relies on activeNotifications, which exists from API 23.
 */
package com.calreren.sdk.notifications

import android.annotation.TargetApi
import android.app.NotificationManager
import android.os.Build

@TargetApi(Build.VERSION_CODES.M)
internal class ModernNotificationManager(impl: NotificationManager)
    : NotificationHandler(impl) {
    override fun getActiveIds(tag: String): Set<Int> {
        return manager.activeNotifications
            .filter { it.tag == tag }
            .map { it.id }
            .toSet()
    }
}
