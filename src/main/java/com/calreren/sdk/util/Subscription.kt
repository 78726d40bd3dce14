/*
 * Handle from EventSource.subscribe; unsubscribe stops further values to that receiver.
 */
package com.calreren.sdk.util

/** The link between an [EventSource] and one of its receivers. */
interface Subscription {
    fun unsubscribe()
}
