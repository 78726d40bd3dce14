/*
 * Resumes a suspended coroutine with the outcome of a network request, so a callback-based request
 * can be awaited; the token is ignored.
 */
package com.calreren.sdk.network;

import com.android.volley.VolleyError;

import java.io.IOException;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CancellableContinuation;

import org.json.simple.JSONObject;

public final class CoroutineCallback implements ResponseCallback {
   final CancellableContinuation continuation;

   @Override
   public void onSuccess(JSONObject response, Object token) {
      Continuation cont = this.continuation;
      // The JSONObject itself is the success value, so a null response resumes with null.
      cont.resumeWith(response);
   }

   @Override
   public void onError(VolleyError error, Object token) {
      Continuation cont = this.continuation;
      // A null error still fails the coroutine, using a plain IOException.
      Exception failure = error != null ? error : new IOException();
      cont.resumeWith(ResultKt.createFailure(failure));
   }

   CoroutineCallback(CancellableContinuation continuation) {
      this.continuation = continuation;
   }
}
