/*
 * Shared stateless Graph request callback that ignores both the returned JSON object and the
 * response.
 */
package com.calreren.sdk.ui.activity;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

final class EmptyGraphCallback implements GraphRequest.GraphJSONObjectCallback {
    public static final EmptyGraphCallback INSTANCE = new EmptyGraphCallback();

    @Override
    public final void onCompleted(JSONObject object, GraphResponse response) {
    }
}
