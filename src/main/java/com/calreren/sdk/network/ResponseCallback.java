/*
 * Receives a request's result along with the caller's token, passed back unchanged; the success
 * object can be null.
 */
package com.calreren.sdk.network;

import com.android.volley.VolleyError;

import org.json.simple.JSONObject;

public interface ResponseCallback {
   void onSuccess(JSONObject response, Object token);

   void onError(VolleyError error, Object token);
}
