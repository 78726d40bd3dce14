/*
 * Handles web view downloads. A PDF mime type goes to the host's PDF viewer, and any other URL is
 * offered to the system through an ACTION_VIEW intent. If no activity can take that intent, the
 * error is reported.
 */
package com.calreren.sdk.ui.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.DownloadListener
import com.calreren.sdk.infra.reportError

internal class PdfAwareDownloadListener(
    private val host: JGOWebView,
    private val context: Context
) : DownloadListener {
    override fun onDownloadStart(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // Exact match: a type with parameters, such as a charset suffix, takes the intent path.
        if ("application/pdf" == mimetype) {
            host.loadPdfViewer(url)
        } else {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                reportError(e)
            }
        }
    }
}
