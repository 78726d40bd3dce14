package com.calreren.sdk.network;

import com.android.volley.VolleyError;

import org.json.simple.JSONObject;

/**
 * Bridges a network callback into StartupManager, wrapping a successful body in a StartupResponse;
 * the token is ignored on both paths.
 */
public final class JsonCallbackAdapter implements ResponseCallback {
    final StartupManager handler;

    JsonCallbackAdapter(StartupManager handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(JSONObject response, Object token) {
        StartupManager.handleResponseCallback(handler, new StartupManager.StartupResponse(response));
    }

    @Override
    public void onError(VolleyError error, Object token) {
        StartupManager.handleErrorCallback(handler, error);
    }
}
