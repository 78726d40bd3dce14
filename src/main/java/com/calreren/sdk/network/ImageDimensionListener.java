/*
 * Records a downloaded bitmap's width and height under its key in the environment. It then tells
 * the download queue this URL is done, even when the bitmap is null.
 */
package com.calreren.sdk.network;

import android.graphics.Bitmap;

import com.android.volley.Response;

final class ImageDimensionListener<T> implements Response.Listener<Bitmap> {
    final ImageDownloadQueue owner;
    final String key;
    final String url;

    @Override
    public final void onResponse(Bitmap it) {
        if (it != null) {
            owner.getEnvironment().putImageSize(key, it.getWidth(), it.getHeight());
        }
        owner.onDownloadDone(url);
    }

    ImageDimensionListener(ImageDownloadQueue owner, String key, String url) {
        this.owner = owner;
        this.key = key;
        this.url = url;
    }
}
