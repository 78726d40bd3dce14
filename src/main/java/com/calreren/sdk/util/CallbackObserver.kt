/*
 * Adapts a Kotlin function to Callback, so a lambda can subscribe to an EventSource.
 */
package com.calreren.sdk.util

/** A [Callback] that hands each value to a function. */
class CallbackObserver<DataT>(private val observer: (data: DataT) -> Unit) : Callback<DataT> {
    override fun onData(data: DataT) {
        observer.invoke(data)
    }
}
