package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.Notification

/**
 * Forwards the activity pause event to one listener.
 */
internal class OnPauseNotifier : Notification<JGOAppCycleListener> {
    override fun notifyListener(observer: JGOAppCycleListener) {
        observer.handleActivityOnPause()
    }
}
