/*
 * Reacts to a failed request on a background thread, then reports the error and token to the
 * caller's callback. A missing connection marks the manager offline and starts its refresh thread.
 * A forbidden status triggers a logout action naming the URL. A service-unavailable status does
 * the offline handling and also queues a maintenance dialog.
 */
package com.calreren.sdk.network;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.calreren.sdk.actiondata.LogoutAction;
import com.calreren.sdk.loading.DialogRequest;

final class ErrorHandlingTask implements Runnable {
   final ErrorPostListener source;
   final VolleyError error;

   @Override
   public final void run() {
      VolleyError error = this.error;
      if (error instanceof NoConnectionError) {
         source.manager.setOffline(true);
         source.manager.startRefreshThread();
      } else if (error != null) {
         NetworkResponse networkResponse = error.networkResponse;
         // Errors with no HTTP response, and any other status, go straight to the callback.
         if (networkResponse != null) {
            int statusCode = networkResponse.statusCode;
            if (statusCode == RequestManager.Companion.getForbiddenStatus()) {
               LogoutAction logout = new LogoutAction(null);
               logout.setMessage("403: " + source.url);
               source.manager.getActionHandler().handleAction(logout);
            } else if (statusCode == RequestManager.Companion.getServiceUnavailableStatus()) {
               source.manager.setOffline(true);
               source.manager.startRefreshThread();
               source.manager.getDialogs().enqueue(new DialogRequest.Message("Service Unavailable.\nSorry for the inconvenience, but we're performing some maintenance at the moment. Please exit the app and try again later.",
                       "OK"));
            }
         }
      }
      ErrorPostListener source = this.source;
      // This runs after any side effects, so the callback sees the offline flag already set; a
      // null error is passed through as is.
      source.listener.onError(this.error, source.token);
   }

   ErrorHandlingTask(ErrorPostListener source, VolleyError error) {
      this.source = source;
      this.error = error;
   }
}
