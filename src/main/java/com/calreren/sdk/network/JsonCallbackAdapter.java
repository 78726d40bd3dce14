package com.calreren.sdk.network;

import com.android.volley.VolleyError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.simple.JSONObject;

/**
 * Bridges a network callback into StartupManager's success and error handlers; the token is
 * ignored on both paths.
 */
public final class JsonCallbackAdapter implements ResponseCallback {
    final Function1<JSONObject, Unit> success;
    final Function1<VolleyError, Unit> error;

    JsonCallbackAdapter(Function1<JSONObject, Unit> success, Function1<VolleyError, Unit> error) {
        this.success = success;
        this.error = error;
    }

    @Override
    public void onSuccess(JSONObject response, Object token) {
        success.invoke(response);
    }

    @Override
    public void onError(VolleyError error, Object token) {
        this.error.invoke(error);
    }
}
