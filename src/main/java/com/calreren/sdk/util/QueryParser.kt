/*
 * Builds mailto and smsto URIs, looks up a MIME type from a URL's extension and splits a raw query
 * string into a key-value map.
 */
package com.calreren.sdk.util

import android.net.Uri
import android.webkit.MimeTypeMap

object QueryParser {

    private var PARAM_SEPARATOR = "&"
    private var KEY_VALUE_SEPARATOR = "="

    @JvmStatic
    fun mailtoUri(recipient: String, subject: String?, body: String?): Uri {
        val builder = Uri.Builder()
        if (!subject.isNullOrBlank()) {
            builder.appendQueryParameter("subject", subject)
        }
        if (!body.isNullOrBlank()) {
            builder.appendQueryParameter("body", body)
        }
        val uriString = (if (recipient.startsWith("mailto:")) recipient else "mailto:$recipient").toString() + builder.toString()
        return Uri.parse(uriString)
    }

    @JvmStatic
    fun smsUri(recipient: String): Uri {
        val uriString = if (recipient.startsWith("smsto:")) recipient else "smsto:$recipient"
        return Uri.parse(uriString)
    }

    @JvmStatic
    fun mimeTypeFromUrl(url: String?): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return if (extension != null) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        } else null
    }

    @JvmStatic
    fun parseQuery(query: String?, isStrict: Boolean): HashMap<String, String> {
        val params = HashMap<String, String>()
        if (query.isNullOrEmpty()) return params

        // Values are not URL-decoded, and a repeated key keeps its last value.
        val pairs = query.split(PARAM_SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (pair in pairs) {
            if (pair.isEmpty()) continue

            // Limit 2 keeps any later '=' in the value, so "c=x=y" gives key c and value "x=y"; a
            // bare "=" leaves no parts once trailing empties are dropped and is skipped.
            val keyValue = pair.split(KEY_VALUE_SEPARATOR.toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (keyValue.size < 1) continue

            // For "a=1&b", strict mode keeps only a, while lenient mode also maps b to an empty
            // string.
            if (isStrict) {
                if (keyValue.size == 2 && keyValue[0].isNotEmpty() && keyValue[1].isNotEmpty()) {
                    params[keyValue[0]] = keyValue[1]
                }
            } else {
                if (keyValue[0].isNotEmpty()) {
                    if (keyValue.size == 2 && keyValue[1].isNotEmpty()) {
                        params[keyValue[0]] = keyValue[1]
                    } else {
                        params[keyValue[0]] = ""
                    }
                }
            }
        }
        return params
    }
}
