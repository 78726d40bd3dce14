/*
 * Handles a successful string response. It marks the manager as being on the same device, then
 * parses the body on the background executor, not on the thread that delivered the response.
 */
package com.calreren.sdk.network;

import com.android.volley.Response;

final class StringResponseListener<T> implements Response.Listener<String> {
   final RequestManager manager;
   final ResponseCallback listener;
   final Object token;

   @Override
   public final void onResponse(String json) {
      this.manager.setSameDevice(true);
      this.manager.getExecutor().executeInBackground(new JsonParseTask(this, json));
   }

   StringResponseListener(RequestManager manager, ResponseCallback listener, Object token) {
      this.manager = manager;
      this.listener = listener;
      this.token = token;
   }
}
