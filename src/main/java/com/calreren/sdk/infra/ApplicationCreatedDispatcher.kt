/*
 * Calls handleApplicationCreated on the JGOAppCycleListener passed in, so the application-created
 * event can be sent through ListenerNotifier.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.ListenerNotifier

internal class ApplicationCreatedDispatcher : ListenerNotifier<JGOAppCycleListener> {

    override fun invoke(observer: JGOAppCycleListener) {
        observer.handleApplicationCreated()
    }
}
