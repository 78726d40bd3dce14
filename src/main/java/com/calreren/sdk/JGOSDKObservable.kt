/*
 * Each broadcast records its event name before setChanged, so notifyObservers reaches observers,
 * which read event and receive data as the argument.
 */
package com.calreren.sdk

import java.util.Observable

class JGOSDKObservable : Observable()
{
    lateinit var event: String
        private set

    /**
     * Sends event without data
     */
    fun broadcastEvent(event: String)
    {
        this.event = event
        setChanged()
        notifyObservers()
    }

    /**
     * Sends event with data
     */
    fun broadcastEventWithData(event: String, data: String)
    {
        this.event = event
        setChanged()
        notifyObservers(data)
    }
}
