/*
 * Receives Volley request failures and hands each one to an ErrorHandlingTask on the manager's
 * background executor. The task gets the URL, callback and token it needs.
 */
package com.calreren.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorPostListener implements Response.ErrorListener {
   final RequestManager manager;
   final String url;
   final ResponseCallback listener;
   final Object token;

   @Override
   public final void onErrorResponse(VolleyError error) {
      this.manager.getExecutor().executeInBackground(new ErrorHandlingTask(this, error));
   }

   ErrorPostListener(RequestManager manager, String url, ResponseCallback listener, Object token) {
      this.manager = manager;
      this.url = url;
      this.listener = listener;
      this.token = token;
   }
}
