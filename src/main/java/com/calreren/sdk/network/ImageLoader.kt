/*
 * Downloads bitmaps through the shared request queue and merges concurrent requests for the same
 * URL into one download. Callers are held per URL until that download finishes, and then every one
 * of them gets the same bitmap or the same error.
 */
package com.calreren.sdk.network

import android.graphics.Bitmap
import android.widget.ImageView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageRequest
import java.util.HashMap

internal class ImageLoader(
    private val networkQueue: RequestManager
) {

    data class BitmapRequest(
        val onResponse: Response.Listener<Bitmap>,
        val onError: Response.ErrorListener
    )

    /**
     * Guarded by its own monitor; an entry exists only while a download for that URL is in flight.
     */
    private val pendingRequests = HashMap<String, MutableList<BitmapRequest>>()

    fun loadBitmap(
        url: String,
        onResponse: Response.Listener<Bitmap>,
        onError: Response.ErrorListener
    ) {
        synchronized(pendingRequests) {
            val requests = pendingRequests.getOrPut(url) { mutableListOf() }
            requests.add(BitmapRequest(onResponse = onResponse, onError = onError))
            // Only the first caller for a URL starts the download; later callers share its result
            if (requests.size == 1) {
                networkQueue.addRequest(
                    ImageRequest(
                        url,
                        { notifyBitmapListeners(url, it) },
                        0, // no max width
                        0, // no max height
                        ImageView.ScaleType.MATRIX,
                        null,
                        { notifyErrorListeners(url, it) }
                    )
                )
            }
        }
    }

    private fun notifyBitmapListeners(url: String, bitmap: Bitmap) {
        synchronized(pendingRequests) {
            // The entry is removed under the lock but the listeners run outside it, so a later
            // loadBitmap for this URL starts a new download instead of joining a finished one.
            pendingRequests.remove(url)
        }?.forEach { it.onResponse.onResponse(bitmap) }
    }

    private fun notifyErrorListeners(url: String, error: VolleyError) {
        synchronized(pendingRequests) {
            pendingRequests.remove(url)
        }?.forEach { it.onError.onErrorResponse(error) }
    }
}
