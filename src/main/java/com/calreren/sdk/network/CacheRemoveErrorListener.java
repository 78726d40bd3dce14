/*
 * Clears a cache item's name from the cache's in-flight collection when its download fails. This
 * matches the removal FileWriteListener does after a successful write.
 */
package com.calreren.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CacheRemoveErrorListener implements Response.ErrorListener {
    final EagerFileCache cache;
    final EagerFileCache.CacheItem entry;

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        cache.getInFlight().remove(entry.getName());
    }

    CacheRemoveErrorListener(EagerFileCache cache, EagerFileCache.CacheItem entry) {
        this.cache = cache;
        this.entry = entry;
    }
}
