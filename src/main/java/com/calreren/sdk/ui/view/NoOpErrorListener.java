/*
 * Shared, stateless Volley error listener that discards every failed response; reuse INSTANCE
 * instead of creating new ones.
 */
package com.calreren.sdk.ui.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class NoOpErrorListener implements Response.ErrorListener {
    public static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    @Override
    public final void onErrorResponse(VolleyError it) {}
}
