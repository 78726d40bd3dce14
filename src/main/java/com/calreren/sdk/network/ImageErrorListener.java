/*
 * On a failed image request, reports the download as done to the queue under the stored key,
 * recording no size.
 */
package com.calreren.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ImageErrorListener implements Response.ErrorListener {
    final ImageDownloadQueue owner;
    final String key;

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        owner.onDownloadDone(key);
    }

    ImageErrorListener(ImageDownloadQueue owner, String key) {
        this.owner = owner;
        this.key = key;
    }
}
