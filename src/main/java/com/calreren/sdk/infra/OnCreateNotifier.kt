package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.Notification

/**
 * Forwards the activity create event to one listener.
 */
internal class OnCreateNotifier : Notification<JGOAppCycleListener> {
    override fun notifyListener(observer: JGOAppCycleListener) {
        observer.handleActivityOnCreate()
    }
}
