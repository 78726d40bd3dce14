/*
 * Resumes a suspended coroutine with an exception when a Volley request fails. It first tries to
 * read a message from the error body, at JSON path data.message, using the charset from the
 * response headers. If that yields a non-empty string, the original error is wrapped in a
 * RuntimeException carrying that message. Otherwise the original VolleyError is passed on
 * unchanged.
 */
package com.calreren.sdk.integration

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.calreren.sdk.parsers.JsonParser
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import org.json.simple.JSONObject

internal class CoroutineErrorListener<T>(
    private val continuation: Continuation<T>
) : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
        // Any failure here becomes null and falls back to the original error, including a null
        // networkResponse, an unknown charset, a non-JSON body, or a missing or non-string
        // message.
        val msg = try {
            val data = e.networkResponse.data
            val charset = Charset.forName(
                HttpHeaderParser.parseCharset(
                    e.networkResponse.headers, "utf-8"
                )
            )

            @Suppress("UNCHECKED_CAST")
            (JsonParser.parseJson(String(data, charset)) as? MutableMap<String, Any?>)
                ?.get("data")?.let { it as? JSONObject }
                ?.get("message")?.let { it as? String }
        } catch (t: Throwable) {
            // ignore, use original error
            null
        }
        when {
            msg.isNullOrEmpty() -> continuation.resumeWithException(e)
            else -> continuation.resumeWithException(RuntimeException(msg, e))
        }
    }
}
