/*
 * Volley error callback for bitmap fetches that only keeps BitmapCache's count of fetches in
 * flight.
 */
package com.calreren.sdk.util

import com.android.volley.Response
import com.android.volley.VolleyError

/** Lowers the cache's pending count when a bitmap fetch fails. */
internal class BitmapErrorListener(private val cache: BitmapCache) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        // The error itself is neither logged nor passed on.
        cache.pendingCount--
    }
}
