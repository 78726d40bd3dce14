/*
 * Wraps the system NotificationManager so that posting and cancelling, both keyed by tag and id,
 * go through one object. Each subclass reports which ids under a tag are active. The shared
 * instance is built lazily on first use from the application context held by ServiceContainer.
 */
package com.calreren.sdk.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.calreren.sdk.infra.ServiceContainer

// TODO: rename this class
abstract class NotificationHandler(protected val manager: NotificationManager) {
    open fun show(tag: String, id: Int, notification: Notification) {
        manager.notify(tag, id, notification)
    }

    open fun cancel(tag: String, id: Int) {
        manager.cancel(tag, id)
    }

    abstract fun getActiveIds(tag: String): Set<Int>

    companion object {
        val instance: NotificationHandler by lazy {
            val notificationManager = ServiceContainer.container
                .appContext
                .application
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // API 23 and up can ask the system which notifications are showing; older versions
            // must track posted ids themselves.
            return@lazy if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ModernNotificationManager(notificationManager)
            } else {
                LegacyNotificationManager(notificationManager)
            }
        }
    }
}
