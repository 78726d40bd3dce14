/*
 * Makes the same handleApplicationCreated call as ApplicationCreatedDispatcher on the
 * JGOAppCycleListener passed in, through ListenerNotifier.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.ListenerNotifier

internal class ApplicationCreatedSecondDispatcher : ListenerNotifier<JGOAppCycleListener> {

    override fun invoke(observer: JGOAppCycleListener) {
        observer.handleApplicationCreated()
    }
}
