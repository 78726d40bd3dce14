package com.calreren.sdk.util

/** Subject which also stores the current value and sends it to subscribers when they subscribe */
class ValueSubject<DataT>(initialValue: DataT) : EventQueue<DataT>() {

    override fun subscribe(observer: Callback<DataT>): Subscription {
        // The observer is registered first and then sent the current value, so it always receives
        // that value once when it subscribes.
        val subscription = super.subscribe(observer)
        synchronized(this) { observer.onData(value) }
        return subscription
    }

    /** Update the stored value without notifying subscribers. */
    fun updateValue(newValue: DataT) = synchronized(this) { this.value = newValue }

    override fun post(data: DataT) {
        // The value is stored before notifying, so observers that read value during the callback
        // see the new one.
        updateValue(data)
        super.post(data)
    }

    var value: DataT = initialValue
        get() {
            return field
        }
        private set
}
