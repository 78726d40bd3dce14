/*
 * One-method receiver for values from an EventSource; CallbackObserver implements it for plain
 * functions.
 */
package com.calreren.sdk.util

/** Receives each value an [EventSource] sends. */
interface Callback<T> {
    fun onData(data: T)
}
