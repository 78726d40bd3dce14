/*
 * Volley success callback for raw byte requests that passes the bytes and the request URL to
 * ImageBoxView.showGifFor.
 */
package com.calreren.sdk.ui.view;

import com.android.volley.Response;

final class ByteArrayResponseListener<T> implements Response.Listener<byte[]> {
    final ImageBoxView owner;
    final String url;

    @Override
    public final void onResponse(byte[] data) {
        // A null body is ignored and the view is left unchanged.
        if (data == null) {
            return;
        }
        ImageBoxView.showGifFor(owner, url, data);
    }

    ByteArrayResponseListener(ImageBoxView owner, String url) {
        super();
        this.owner = owner;
        this.url = url;
    }
}
