/*
 * Holds one listener value and passes it to every notifier posted to it.
 */
package com.calreren.sdk.util

public class ValueObserver<ObserverT>(private val value: ObserverT) : Callback<ListenerNotifier<ObserverT>> {
    override fun onData(data: ListenerNotifier<ObserverT>) {
        data.invoke(value)
    }
}
