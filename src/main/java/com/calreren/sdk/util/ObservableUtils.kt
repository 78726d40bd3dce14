/*
 * Adds lambda, fixed-value and one-shot forms of subscribe on top of EventSource, plus helpers
 * that put the resulting Subscription into a SubscriptionBag; ObservableUtils exposes the same
 * calls as static methods for Java.
 */
package com.calreren.sdk.util

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Each notifier posted to the source is invoked with this fixed value.
 */
public fun <ObserverT> EventSource<ListenerNotifier<ObserverT>>.subscribeValue(
    value: ObserverT
): Subscription = subscribe(ValueObserver(value))

public fun <DataT> EventSource<DataT>.subscribeOnce(
    observer: (data: DataT) -> Unit
): Subscription {
    val hasFired = AtomicBoolean(false)
    val subRef = AtomicReference<Subscription>()
    subRef.set(
        subscribe(object : Callback<DataT> {
            override fun onData(data: DataT) {
                // getAndSet lets only the first delivery through even if two arrive at once, and
                // getAndSet(null) makes sure unsubscribe runs at most once.
                if (!hasFired.getAndSet(true)) {
                    observer.invoke(data)
                    subRef.getAndSet(null)?.unsubscribe()
                }
            }
        })
    )
    // If the source delivered during subscribe, before set ran, the unsubscribe was skipped, but
    // hasFired still blocks any further calls.
    return subRef.get()
}

public fun <DataT> EventSource<DataT>.subscribe(observer: (data: DataT) -> Unit): Subscription =
    subscribe(CallbackObserver(observer))

public fun <DataT> SubscriptionBag.addSubscription(
    observable: EventSource<DataT>,
    observer: (data: DataT) -> Unit
) {
    add(observable.subscribe(observer))
}

public fun <ObserverT> SubscriptionBag.addSubscriptionValue(
    observable: EventSource<ListenerNotifier<ObserverT>>,
    value: ObserverT
) {
    add(observable.subscribeValue(value))
}

/** The subscribe calls above under one name, for callers in Kotlin and Java. */
object ObservableUtils {
    @JvmStatic
    fun <ObserverT> subscribe(
        observable: EventSource<ListenerNotifier<ObserverT>>,
        observer: ObserverT
    ): Subscription = observable.subscribeValue(observer)

    @JvmStatic
    fun <DataT> subscribe(observable: EventSource<DataT>, observer: (data: DataT) -> Unit): Subscription =
        observable.subscribe(observer)

    @JvmStatic
    fun <DataT> subscribe(bag: SubscriptionBag, observable: EventSource<DataT>, observer: (data: DataT) -> Unit) =
        bag.addSubscription(observable, observer)

    @JvmStatic
    fun <ObserverT> subscribe(
        bag: SubscriptionBag,
        observable: EventSource<ListenerNotifier<ObserverT>>,
        observer: ObserverT
    ) = bag.addSubscriptionValue(observable, observer)
}
