/*
 * Gathers subscriptions so cancelAll can remove each one and unsubscribe it, emptying the bag.
 */
package com.calreren.sdk.util

class SubscriptionBag {
    private val subscriptions: MutableList<Subscription> = mutableListOf()
    fun add(sub: Subscription) {
        subscriptions.add(sub)
    }

    fun cancelAll() {
        while (subscriptions.size > 0)
            subscriptions.removeAt(0).unsubscribe()
    }
}
