/*
 * Delivers each posted value to every subscribed callback; the copy-on-write set lets callbacks
 * subscribe or unsubscribe mid-delivery, since post iterates a snapshot.
 */
package com.calreren.sdk.util

import java.util.concurrent.CopyOnWriteArraySet

public open class EventQueue<DataT> : EventSource<DataT>  {
    private val observers = CopyOnWriteArraySet<Callback<DataT>>()

    override fun subscribe(observer: Callback<DataT>): Subscription {
        observers.add(observer)
        return object : Subscription {
            override fun unsubscribe() {
                observers.remove(observer)
            }
        }
    }

    public open fun post(data: DataT) {
        observers.forEach {
            it.onData(data)
        }
    }
}
