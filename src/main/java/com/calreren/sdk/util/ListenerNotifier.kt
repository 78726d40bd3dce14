/*
 * One notification sent to a listener, so a source can loop over its listeners and call invoke on
 * each.
 */
package com.calreren.sdk.util

/** A message sent to each listener of an event source: it calls the listener's matching method. */
interface ListenerNotifier<ObserverT> {
    fun invoke(observer: ObserverT)
}
