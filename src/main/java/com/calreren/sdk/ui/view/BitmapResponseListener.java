/*
 * Volley success callback for bitmap requests that hands the bitmap, with its cache key and cache
 * flag, to ImageBoxView.showBitmapFor together with the view's box.
 */
package com.calreren.sdk.ui.view;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.calreren.sdk.box.JGOImageBox;

final class BitmapResponseListener<T> implements Response.Listener<Bitmap> {
    final ImageBoxView owner;
    final String cacheKey;
    final boolean useCache;

    @Override
    public final void onResponse(Bitmap bitmap) {
        JGOImageBox imageBox = ImageBoxView.imageBoxOf(owner);
        // Null or recycled bitmaps, or a view with no box, are dropped so nothing is shown.
        if (bitmap == null || bitmap.isRecycled() || imageBox == null)
            return;
        ImageBoxView.showBitmapFor(owner, cacheKey, bitmap, useCache, imageBox);
    }

    BitmapResponseListener(ImageBoxView owner, String cacheKey, boolean useCache) {
        super();
        this.owner = owner;
        this.cacheKey = cacheKey;
        this.useCache = useCache;
    }
}
