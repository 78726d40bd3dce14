/*
 * Sends a start request on the SDK event bus under one fixed event name, with the start type as
 * data.
 */
package com.calreren.sdk.unity

import com.calreren.sdk.infra.ServiceContainer

/**
 * Asks the host app to start Unity: the SDK event reaches the observers added through
 * JGOSDKDelegate.addObserver, which start JGOUnityPlayerActivity.
 */
object UnityLauncher {
    private const val startUnityEvent = "jgo_start_unity"

    /**
     * The start type goes with the event as its data.
     */
    @JvmStatic
    fun start(type: JGOUnityHandler.UnityStartType) {
        // The enum's name is the data, so STANDARD sends the text "STANDARD".
        ServiceContainer.container.sdkEventBus.broadcastEventWithData(startUnityEvent, type.name)
    }
}
