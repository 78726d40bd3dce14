/*
 * Calls handleActivityOnStop on the JGOAppCycleListener passed in, so the activity stop event can
 * be sent through ListenerNotifier.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.ListenerNotifier

internal class ActivityStopDispatcher : ListenerNotifier<JGOAppCycleListener> {

    override fun invoke(observer: JGOAppCycleListener) {
        observer.handleActivityOnStop()
    }
}
