/*
 * Hosts the web content of a bound WebViewBox and loads it lazily, the first time the view is made
 * visible. Control flows from setVisibility through loadContent, which resolves relative URLs,
 * lets appendParams swap in the stored location and capture the property value, and then picks a
 * PDF, POST or GET load. currentUrl and loadStartTime are shared by loadContent and
 * reportViewTime, so each reported duration covers one URL. The nested clients turn back links and
 * calreren: links into queued navigation actions, and they track page progress. release must be
 * called to tear down any view that is not destroyed along with its activity.
 */
package com.calreren.sdk.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.MimeTypeFilter
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.JGONavigateBack
import com.calreren.sdk.actiondata.NavigationAction
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.box.WebViewBox
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.NavigationStack
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.loading.LoadingManager
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.QueryParser
import com.calreren.sdk.util.StringUtils
import com.calreren.sdk.util.ValueConverter
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.net.URLDecoder
import java.util.Locale

class JGOWebView(context: Context) : WebView(context, null, android.R.attr.webViewStyle) {
    /**
     * Last URL handed to a load; it stays null until the first load, and reportViewTime stays
     * silent until then.
     */
    private var currentUrl: String? = null
    /**
     * Epoch milliseconds when the current viewing span began; every report and every load restarts
     * it.
     */
    private var loadStartTime: Long = 0
    /**
     * Blocks repeat loads on later visibility changes; only reloadIfVisible clears it.
     */
    private var loaded = false

    /**
     * Read by the client when it tags web-view reports; appendParams also sets it from a property
     * query parameter.
     */
    var property: String? = null
        get() {
            // While the field is blank, each read asks BoxEnvironment again, so an unset variable
            // keeps getting looked up.
            if (!StringUtils.isNotEmpty(field)) {
                field = ValueConverter.asString(BoxEnvironment.getInstance().getVariableValue("property"))
            }
            return field
        }
        private set

    /**
     * Guards release so its teardown runs once, even if several threads call it.
     */
    private var destroyed = false

    init {
        WebView.setWebContentsDebuggingEnabled(false)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true

        // set scale based on screen size, not the default for text only (so less zoom)
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.displayZoomControls = false
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webChromeClient = JGOWebChromeClient()
        webViewClient = JGOWebViewClient()
        setDownloadListener(PdfAwareDownloadListener(this, context))
    }

    fun reportViewTime() {
        val currUrl = currentUrl
        if (currUrl != null) {
            val urlData = HashMap<String, String>().apply {
                this[JGOReport.KEY_URL] = currUrl
                // Uses Locale.US so the decimal separator is always a dot; 2500 ms elapsed becomes
                // "2.50".
                this[JGOReport.KEY_DURATION] = String.format(Locale.US, "%.2f", (System.currentTimeMillis() - loadStartTime) / 1000f)
            }
            JGOReport.report.logInfoWithData(JGOReportEventType.WEBVIEW, "webview view time", urlData)
        }
        // The start time is restarted even when nothing was reported, so the next span starts now.
        loadStartTime = System.currentTimeMillis()
    }

    fun resetLoadTime() {
        loadStartTime = System.currentTimeMillis()
    }

    fun reloadIfVisible() {
        // If the view is hidden, the cleared flag makes the next setVisibility(VISIBLE) load the
        // content again.
        loaded = false
        if (visibility == View.VISIBLE) {
            loadContent()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "InlinedApi")
    private fun loadContent() {
        // On each early return below, loaded stays false, so a later visibility change tries
        // again.
        if (loaded) {
            return
        }

        val box = BoxViewBinding.boxOf(this) as WebViewBox?
        if (box != null && !box.isDestroyed) {
            var url = box.getIncludeUrl()
            if (!StringUtils.isNotEmpty(url)) {
                return
            }
            url = url!!.trim()

            // If url doesn't have a scheme then assume it is a relative path to the content.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = String.format(Locale.US, "%s%s%s", UrlBuilder.baseUrl, if (url.startsWith("/")) "" else "/", url)
            }
            url = appendParams(url)
            // A reload of the same URL reports nothing; the start time below is still reset, so
            // that span is dropped.
            if (StringUtils.isNotEmpty(currentUrl) && !JsonEquality.equalsCaseSensitive(currentUrl, url, caseSensitive = true)) {
                reportViewTime()
            }
            currentUrl = url

            loadStartTime = System.currentTimeMillis()

            // The ".pdf" check is case-sensitive and fails when a query follows the file name.
            // POST sends the box's post data as UTF-8 bytes. GET passes the URL through the
            // session timer and then encodes it.
            if (url.endsWith(".pdf")) {
                loadPdfViewer(url)
            } else if ("POST" == box.getRequestMethod()) {
                postUrl(url, box.getPostData()?.toByteArray())
            } else {
                loadUrl(UrlBuilder.encodeUrl(ServiceContainer.container.sessionTimer.resetPlaceFinderUrl(url)))
            }

            // Only set once a load has been started, never on the early returns above.
            loaded = true
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A list row scrolled away comes back attached, so only a view that leaves with its
        // destroyed activity is destroyed here; release() destroys the others.
        if ((context as? Activity)?.isDestroyed == true) {
            // Calls WebView.destroy directly, so release's reporting and clearing do not run here,
            // and destroyed stays false.
            super.destroy()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Hiding the view neither stops nor reports anything.
        if (visibility == View.VISIBLE) {
            loadContent()
        }
    }

    @Synchronized
    fun release() {
        // A second call returns at once, before any settings are touched.
        if (destroyed) {
            return
        }
        destroyed = true
        // Must run before the clients are cleared. The fetch message is cleared because a page
        // that never reached 100% would leave it showing.
        reportViewTime()
        settings.javaScriptEnabled = false
        webChromeClient = null
        webViewClient = null
        LoadingManager.get().clearFetchMessage()
        removeAllViews()
        stopLoading()
        loadUrl("about:blank")
        super.destroy()
    }

    internal fun loadPdfViewer(url: String) {
        // The URL goes into the viewer query without encoding, so its own query string merges with
        // the viewer's.
        val finalUrl = "http://docs.google.com/gview?embedded=true&url=$url" // use the Google doc viewer
        // An iframe filling the viewport, loaded as inline HTML data.
        val pdfPage = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "<style type='text/css'>html, body {padding:0;margin:0}</style><iframe src='$finalUrl' width='100%' height='100%' style='border: none;'></iframe>"
        settings.allowFileAccess = true
        loadData(pdfPage, "text/html", "UTF-8")
    }

    private fun appendParams(baseUrl: String): String {
        // The URL is returned unchanged when it is malformed, has no query, has no location key,
        // or when the stored location is blank.
        var url = baseUrl

        try {
            val oldUrl = URL(baseUrl)
            var query = oldUrl.query
            query = query ?: ""
            // The whole query is decoded before parsing, so encoded separators inside values are
            // split as real ones.
            query = URLDecoder.decode(query, "UTF-8")
            if (StringUtils.isNotEmpty(query)) {
                var setLocation = false
                val newQueryParams = StringBuilder()
                var i = 0
                val queryParams = QueryParser.parseQuery(query, false)
                for (entry in queryParams.entries) {
                    var value = entry.value
                    // Keys match in any case; "Location=x" is handled like "location=x".
                    when (entry.key.lowercase(Locale.getDefault())) {
                        "location" -> {
                            // Blank is "" so check this way.
                            val location = SettingsStore.getInstance().getLocationString()
                            if (StringUtils.isNotEmpty(location)) {
                                // If the Webapp supplied a location param, we want to override it.
                                setLocation = true
                                value = location!!
                            }
                        }

                        "property" -> property = value
                    }

                    if (i > 0) newQueryParams.append('&')
                    // Every parameter is copied back, whether or not its value changed.
                    newQueryParams.append(entry.key).append('=').append(value)
                    i++
                }

                // Rebuild the URL only when the location was replaced.
                if (setLocation) {
                    query = newQueryParams.toString()
                    try {
                        // This URI constructor quotes characters that are illegal in a query, so
                        // the decoded values are encoded again.
                        url = URI(oldUrl.protocol, oldUrl.authority, oldUrl.path, query, oldUrl.ref).toURL().toString()
                    } catch (e: URISyntaxException) {
                        reportError(e)
                        // If this fails, we'll fall through and try the default URL...
                    }
                }
            }
        } catch (e: MalformedURLException) {
            reportError(e)
        } catch (e: UnsupportedEncodingException) {
            reportError(e)
        }
        return url
    }

    protected class JGOWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // Checked in order: back links, then calreren: links, then http/https, which the
            // WebView loads itself. market: links open a matching app when one resolves. Every
            // other non-empty scheme is consumed without action. An empty URL returns false.
            if (StringUtils.isNotEmpty(url)) {
                if (handleBackUrl(url!!)) {
                    return true
                }
                if (handleCalrerenUrl(view, url)) {
                    return true
                }
                // handle market:// scheme urls
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false
                }
                if (url.startsWith("market:")) {
                    val context = view.context
                    val packageManager = context.packageManager
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // If no activity can handle the market: intent, the link is dropped silently.
                    if (intent.resolveActivity(packageManager) != null) {
                        view.context.startActivity(intent)
                    }
                }
                return true
            }
            return false
        }

        private fun handleCalrerenUrl(view: WebView, url: String): Boolean {
            if (!StringUtils.isNotEmpty(url)) {
                return false
            }
            val urlLower = url.lowercase(Locale.getDefault())
            // The prefix test ignores case. substring(9) removes the nine characters of
            // "calreren:".
            if (urlLower.startsWith("calreren:")) {
                var urlToHandle = url.substring(9)

                // This test is case-sensitive. substring(16) drops "getCalrerenData:", so
                // "calreren:getCalrerenData:f()" yields "f()", which is turned into a script and
                // run in the page.
                if (urlToHandle.startsWith("getCalrerenData:")) {
                    // We're not doing anything with the result of the call back to javascript.
                    val methodCall = urlToHandle.substring(16)
                    val method = ServiceContainer.container.sceneDataHelper.buildDataScript(methodCall)
                    view.loadUrl("javascript:$method")
                } else {

                    // Any other payload is read as a query string, with or without a leading "?".
                    if (urlToHandle.startsWith("?")) {
                        urlToHandle = urlToHandle.substring(1)
                    }

                    val queryParams = QueryParser.parseQuery(urlToHandle, true)

                    // handle report first
                    val encodedReport = queryParams["report"]
                    if (StringUtils.isNotEmpty(encodedReport)) {
                        try {
                            val report = URLDecoder.decode(encodedReport, "UTF-8")
                            // The report is tagged with the property of the view that raised it.
                            JGOReport.report.logWebViewReport(report, (view as JGOWebView).property)
                        } catch (e: UnsupportedEncodingException) {
                            // ignore, this should never happen
                        }
                    }

                    // A camelCase key wins over its all-lowercase form.
                    var sceneId = queryParams["sceneId"] ?: queryParams["sceneid"]
                    var contentId = queryParams["contentId"] ?: queryParams["contentid"]
                    // Only a sceneId triggers navigation. contentId is optional, and the root
                    // scene is replaced relative to the current top of the navigation stack.
                    if (StringUtils.isNotEmpty(sceneId)) {
                        try {
                            sceneId = URLDecoder.decode(sceneId, "UTF-8")
                            contentId = contentId?.let { URLDecoder.decode(it, "UTF-8") }
                            ActionQueue.instance.enqueue(
                                    NavigationAction(
                                            JGOActionType.AT_REPLACE_ROOT_SCENE,
                                            JGOCauseType.CT_WEBVIEW,
                                            NavigationStack.instance.peekTop(),
                                            ValueWithTransition(sceneId, contentId)
                                    )
                            )
                        } catch (e: UnsupportedEncodingException) {
                            reportError(e)
                        }

                    }
                }

                // Every calreren: URL is consumed, even one that carries no report and no scene.
                return true
            }
            return false
        }

        private fun handleBackUrl(url: String): Boolean {
            // Five spellings count as back, compared ignoring case, with or without a scheme or
            // trailing slash.
            if (url.equals("back", true) ||
                    url.equals("http://back", true) ||
                    url.equals("http://back/", true) ||
                    url.equals("https://back", true) ||
                    url.equals("https://back/", true)) {
                ActionQueue.instance.enqueue(
                        JGONavigateBack(
                                null,
                                JGOCauseType.CT_WEBVIEW
                        )
                )
                return true
            }
            return false
        }

    }

    protected class JGOWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, progress: Int) {
            // The fetch message is set again on every progress callback below 100 and cleared at
            // 100.
            if (progress < 100) {
                LoadingManager.get().setFetchMessage(null)
            } else {
                LoadingManager.get().clearFetchMessage()
            }
        }

        // Zoom is only enabled when the page is an image.
        override fun onReceivedTitle(view: WebView, title: String?) {
            // The MIME type comes from the current URL, and it is checked again each time a title
            // arrives. Zoom support and the built-in controls are switched together.
            val mimeType = QueryParser.mimeTypeFromUrl(view.url)
            val isImage = MimeTypeFilter.matches(mimeType, "image/*")
            view.settings.setSupportZoom(isImage)
            view.settings.builtInZoomControls = isImage
        }
    }

    companion object {
        private val TAG = JGOWebView::class.java.simpleName
    }
}
