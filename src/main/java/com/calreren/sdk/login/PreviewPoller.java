/*
 * Sends one preview request through the manager's networkManager and, while previewPaused stays
 * false, schedules itself again on previewHandler, forming the loop PreviewStarter begins.
 */
package com.calreren.sdk.login;

import com.calreren.sdk.box.UrlBuilder;
import com.calreren.sdk.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

class PreviewPoller implements Runnable {
    final PreviewStarter starter;

    PreviewPoller(PreviewStarter starter) {
        this.starter = starter;
    }

    // Requests the preview every five seconds until polling is paused.
    public void run() {
        // Checking the flag first lets pausePreview end the loop even when a run is already
        // queued.
        if (!starter.manager.previewPaused){
            Map<String, String> params = new HashMap<>();
            params.put("no_sessionkey", "");
            starter.manager.networkManager.makeRequest(starter.manager, "preview", PreviewLoginManager.TAG, 1, UrlBuilder.getApiUrl("preview"), null, params, RequestManager.Companion.defaultRetryPolicy());
            starter.manager.previewHandler.postDelayed(this, 5000L);
        }
    }
}
