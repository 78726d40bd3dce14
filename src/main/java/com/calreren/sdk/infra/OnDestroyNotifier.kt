package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.Notification

/**
 * Sent from onBackground, so handleActivityOnDestroy is called when the app goes to the
 * background.
 */
internal class OnDestroyNotifier : Notification<JGOAppCycleListener> {
    override fun notifyListener(observer: JGOAppCycleListener) {
        observer.handleActivityOnDestroy()
    }
}
