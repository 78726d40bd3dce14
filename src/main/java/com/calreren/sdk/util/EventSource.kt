/*
 * Publishing side of the event API: subscribing returns a Subscription that ends delivery.
 */
package com.calreren.sdk.util

/** A stream of values; [subscribe] adds a receiver until its [Subscription] is unsubscribed. */
interface EventSource<T> {
    fun subscribe(observer: Callback<T>): Subscription
}
