/*
 * Bridges a Volley JSON response listener to a suspended Kotlin coroutine, so the coroutine
 * resumes with the JSON object or fails on a null response.
 */
package com.calreren.sdk.integration;

import com.android.volley.Response;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

import org.json.JSONObject;

final class OpenKeyResponseListener<T> implements Response.Listener<JSONObject> {
    final Continuation continuation;

    OpenKeyResponseListener(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onResponse(JSONObject response) {
        if (response == null) {
            Continuation continuation = this.continuation;
            RuntimeException error = new RuntimeException("Null response from OpenKey");
            // createFailure wraps the error so resumeWith delivers it as a thrown exception in the
            // coroutine rather than as a returned value.
            Object failure = ResultKt.createFailure(error);
            continuation.resumeWith(failure);
        } else {
            Continuation continuation = this.continuation;
            continuation.resumeWith(response);
        }
    }
}
