/*
 * Fetches a URL with GET and hands the raw body bytes to the listener unparsed, keeping Volley's
 * cache headers and letting the caller set the queue priority.
 */
package com.calreren.sdk.network

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser

class BytesRequest internal constructor(
    url: String,
    private val listener: Response.Listener<ByteArray>,
    errorListener: Response.ErrorListener,
    private val _priority: Request.Priority
) : Request<ByteArray>(Request.Method.GET, url, errorListener) {
    /**
     * The prefix keeps a byte fetch of a URL from sharing a cache entry with another request type
     * for that same URL.
     */
    override fun getCacheKey() = "bytes:${super.getCacheKey()}"
    override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response))
    }

    override fun deliverResponse(response: ByteArray) {
        listener.onResponse(response)
    }

    override fun getPriority() = _priority
}
