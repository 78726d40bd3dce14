/*
 * Volley error callback made for one request URL. A failed request changes nothing, so the view
 * keeps its current content.
 */
package com.calreren.sdk.ui.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class UrlErrorListener implements Response.ErrorListener {
    final String url;

    @Override
    public final void onErrorResponse(VolleyError it) {
    }

    UrlErrorListener(String url) {
        super();
        this.url = url;
    }
}
