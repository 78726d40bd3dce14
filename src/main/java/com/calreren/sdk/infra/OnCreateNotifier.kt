/*
 * Event that calls handleActivityOnCreate on each listener; AppLifecycle.onActivityCreate posts
 * it.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.ListenerNotifier

internal class OnCreateNotifier : ListenerNotifier<JGOAppCycleListener> {
    override fun invoke(observer: JGOAppCycleListener) {
        observer.handleActivityOnCreate()
    }
}
