/*
 * Forwards named string events, with or without data, to observers through a JGOSDKObservable that
 * addObserver creates on its first call. Until then the observable is null, so broadcasts are only
 * logged and dropped. sendData builds a data script for the requested type and sends it under
 * GET_DATA_EVENT.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.JGOSDKDataType
import com.calreren.sdk.JGOSDKObservable
import com.calreren.sdk.util.SdkLog
import java.util.Observer

/**
 * Passes in-app events, such as pause and requested data, from the SDK to the client app.
 * Uses the <code>JGOSDKObservable</code> to alert any listeners.
 */
class SdkEventBus {
    companion object {
        private var logTag = "SDKEvents"
        private var pauseEvent = "jgo_pause"
        const val GET_DATA_EVENT = "jgo_get_data"
    }

    private var observable: JGOSDKObservable? = null

    fun broadcastPause() {
        broadcastEvent(pauseEvent)
    }

    fun logStartCocos2d() {
        SdkLog.log(logTag, "sdk_startCocos2d()")
    }

    /**
     * Locks on this instance so that two first calls cannot each create their own observable and
     * split the observers between them.
     */
    fun addObserver(obs: Observer) = synchronized(this) {
        SdkLog.log(logTag, "sdk_addObserver() > obs= $obs")
        if (observable == null) {
            observable = JGOSDKObservable()
        }
        observable!!.addObserver(obs)
    }

    fun broadcastEvent(event: String) {
        SdkLog.log(logTag, "sdk_broadcastEvent() > event= $event")
        if (observable != null) {
            observable!!.broadcastEvent(event)
        }
    }

    fun broadcastEventWithData(event: String, data: String) {
        SdkLog.log(logTag, "sdk_broadcastEventWithData() > event= $event; data= $data")
        if (observable != null) {
            observable!!.broadcastEventWithData(event, data)
        }
    }

    fun sendData(dataType: JGOSDKDataType) {
        // The type's jsonName selects what data the script is built for.
        val data = ServiceContainer.container.sceneDataHelper.buildDataScript(dataType.jsonName)
        broadcastEventWithData(GET_DATA_EVENT, data)
    }
}
