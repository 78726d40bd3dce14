/*
 * Keeps downloaded bitmaps keyed by URL alongside a per-URL reference count. acquire starts a
 * network fetch only when a URL has no count or a zero count. release lowers the count or drops
 * both the bitmap and its count. pendingCount tracks fetches in flight, and a reset of the
 * component clears both maps.
 */
package com.calreren.sdk.util

import android.graphics.Bitmap
import com.android.volley.Response
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.infra.LifecycleComponent
import com.calreren.sdk.network.ImageLoader

/**
 * Stores images downloaded from the network so they can be re-used, counting references per URL.
 */
class BitmapCache internal constructor(private val fetcher: ImageLoader) : LifecycleComponent() {
    /**
     * Incremented when a fetch starts and decremented in its success callback; resetPendingCount
     * forces it back to zero.
     */
    internal var pendingCount = 0
    fun getPendingCount(): Int {
        return pendingCount
    }

    fun resetPendingCount() {
        pendingCount = 0
    }

    private val bitmaps = HashMap<String, Bitmap?>()
    private val refCounts = HashMap<String, Int>()

    override fun handleResetCalreren() {
        clear()
    }

    fun acquire(url: String) {
        val refCount = refCounts[url]
        // Example: the first acquire of a URL stores 1 and starts a download, while a second
        // acquire stores 2 and starts none.
        refCounts[url] = if (refCount == null) 1 else refCount + 1
        if (refCount == null || refCount == 0) {
            pendingCount++
            fetcher.loadBitmap(url, Response.Listener<Bitmap> { response ->
                bitmaps[url] = response
                pendingCount--
            }, BitmapErrorListener(this))
        }
    }

    fun release(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }

        val resolvedUrl = UrlBuilder.resolveUrl(url)
        val refCount = refCounts[resolvedUrl]
        // A count of 2 becomes 1, but a count of 1 or a missing count removes both entries, so the
        // next acquire downloads again.
        if (refCount != null && refCount > 1) {
            refCounts[resolvedUrl] = refCount - 1
        } else {
            bitmaps.remove(resolvedUrl)
            refCounts.remove(resolvedUrl)
        }
    }

    fun getBitmap(url: String): Bitmap? = bitmaps[url]

    /**
     * Clears the image cache.
     */
    fun clear() {
        bitmaps.clear()
        refCounts.clear()
    }

    companion object {
        private val TAG = BitmapCache::class.java.simpleName
    }
}
