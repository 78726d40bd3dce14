/*
 * Runs the SDK inside a Robolectric app through AppHost. Each test writes scene JSON into the
 * host's served content, starts the app, taps views, and then checks the JGOSDKDelegate and the
 * web views that the scenes create. Scene 101 sits behind the start scene's Next button, so
 * scene101 must write it before openScene101 runs. Delegate events are gathered through a
 * java.util.Observer, and uploads are read back from the server log. PostRecordingWebView takes
 * over WebView.postUrl only in the test whose @Config names it, so posted form data can be
 * checked.
 */
package com.calreren.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.calreren.sdk.JGOSDKDataType
import com.calreren.sdk.JGOSDKDelegate
import com.calreren.sdk.JGOSDKObservable
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.ui.activity.JGOMainActivity
import com.calreren.sdk.ui.view.JGOWebView
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowWebView
import java.time.Duration
import java.net.URL
import java.nio.file.Files
import java.util.Observer

@RunWith(RobolectricTestRunner::class)
class HostAndWebJobsTest {
    private val host = AppHost()
    /**
     * A getter rather than a stored value, so it always reads the application of the current
     * Robolectric run; the cast requires that application to be a JGOApplication.
     */
    private val delegate: JGOSDKDelegate get() = (RuntimeEnvironment.getApplication() as JGOApplication).jgoSDKDelegate

    @After
    fun stop() = host.stop()

    /**
     * Resolves path against the served content root and creates any missing parent directories
     * first, so a nested path such as pages/offer.html works; an existing file is overwritten.
     */
    private fun write(path: String, text: String) {
        val file = host.content.resolve(path)
        Files.createDirectories(file.parent)
        Files.write(file, text.toByteArray())
    }

    /**
     * handler is inserted as raw JSON, so it must be an array literal such as ["unity"]. Box ids
     * carry the 101- prefix because these buttons only go into scene 101.
     */
    private fun button(id: String, label: String, top: Int, handler: String) =
        """{"type":"box","name":"$id","boxId":"101-$id","left":0,"top":$top,"width":200,"height":40,"pressable":true,
           "pressHandler":$handler,"children":[{"type":"text","name":"${id}L","boxId":"101-${id}L","left":0,"top":0,
           "width":200,"height":40,"text":"$label"}]}"""

    /** Scene 101 (behind the start scene's Next button) holding [children]. */
    private fun scene101(variables: String, vararg children: String) = write("scenes/101.json",
        """{"id":"101","ttl":86400,"orientation":"portrait","variables":{$variables},"root_box":{"type":"box","name":"root",
           "boxId":"101-root","left":0,"top":0,"width":"100%","height":"100%","children":[${children.joinToString(",")}]}}""")

    /** A person's next tap comes later than this: the action queue drops a navigation within 250 ms of the last. */
    private fun settle() {
        // The condition is always false, so this call only lets time pass.
        host.waitFor(300) { false }
    }

    /**
     * Requires scenes/101.json to be written already. It waits for the start scene's Next text and
     * settles before tapping, so the tap is not dropped by the navigation guard.
     */
    private fun openScene101() {
        host.start()
        assertTrue(host.waitFor { "Next" in host.visibleTexts() })
        settle()
        host.tap(host.viewWithText("Next")!!)
    }

    /**
     * Only the server log lines that start with "report " count as uploaded reports.
     */
    private fun reports() = host.server.log().filter { it.startsWith("report ") }

    /** Uploads are limited per 30 s of the device clock, which stands still here unless moved on. */
    private fun freshUploadWindow() = ShadowSystemClock.advanceBy(Duration.ofSeconds(31))

    @Test
    fun hostObserverGetsSdkEventsAndTheAppReadsTheDataAnswers() {
        // Env variables whose default values are read back below through the delegate's getters.
        scene101(
            """"patronId":{"scope":"env","type":"string","defaultValue":"P-42"},
               "messages_unread_count":{"scope":"env","type":"number","defaultValue":3},
               "offers_unread_count":{"scope":"env","type":"number","defaultValue":5}""",
            button("unity", "Play", 0, """["unity"]"""),
            button("pause", "Leave", 50, """["pause_calreren"]"""))
        openScene101()
        assertTrue(host.waitFor { "Leave" in host.visibleTexts() })
        // A copy-on-write list lets the observer add entries while the test thread reads them.
        val events = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Any?>>()
        // Each event is kept as the observable's event name paired with the argument it passed.
        delegate.addObserver(Observer { o, arg -> events += (o as JGOSDKObservable).event to arg })

        assertEquals("P-42", delegate.getPlayerId())
        assertEquals(3, delegate.getUnreadMessageCount())
        assertEquals(5, delegate.getUnreadOffersCount())

        // Requests every data type once. Each request is expected to notify one jgo_get_data
        // event, so the count equals values().size.
        JGOSDKDataType.values().forEach { delegate.getCalrerenData(it) }
        assertEquals(JGOSDKDataType.values().size, events.count { it.first == "jgo_get_data" })
        // The argument of the first event is a JavaScript call string of the form
        // setCalrerenData('...').
        val apiKey = events.first().second as String
        assertTrue(apiKey, apiKey.startsWith("setCalrerenData('") && apiKey.endsWith("')"))
        // The application logs the api key and a device token. The token line must be longer than
        // its 13-character "deviceToken= " prefix, so the token is not empty. The location type
        // logs an error instead, because no location data exists here.
        val logs = ShadowLog.getLogsForTag("JGOApplication").map { it.msg }
        assertTrue(logs.toString(), "apiKey= ${host.container.propertyManager.activeProperty.apiKey}" in logs)
        assertTrue(logs.toString(), logs.any { it.startsWith("deviceToken= ") && it.length > 13 })
        assertTrue(logs.toString(), "error receiving calreren data: no location data available" in logs)

        // Play runs the unity handler and Leave runs pause_calreren, and the pause also finishes
        // the activity.
        host.tap(host.viewWithText("Play")!!)
        assertTrue(host.waitFor { events.any { it.first == "jgo_start_unity" } })
        host.tap(host.viewWithText("Leave")!!)
        assertTrue(host.waitFor { events.any { it.first == "jgo_pause" } })
        assertTrue(host.activity.isFinishing)
    }

    @Test
    fun delegateStoresExtraDataLogsReportsForwardsPushesAndStartsTheApp() {
        host.start()
        assertTrue(host.waitFor { "Next" in host.visibleTexts() })

        // Setting null after a map keeps the earlier value: getExtraData still returns the map as
        // JSON.
        delegate.setExtraData(mapOf("tier" to "gold"))
        delegate.setExtraData(null)
        assertEquals("{\"tier\":\"gold\"}", delegate.getExtraData())

        // Moves the device clock past the 30 s upload window so the report below can go out.
        freshUploadWindow()
        delegate.logReport("WEBVIEW", "from the host", hashMapOf("k" to "v"))
        // An unknown report type throws at the call.
        assertThrows(IllegalArgumentException::class.java) { delegate.logReport("no_such_type", "x", hashMapOf()) }
        // Allows up to 30 s for the report, with its extra map serialized as JSON, to reach the
        // server.
        assertTrue(host.waitFor(30_000) { reports().any { "from the host" in it && "\"k\":\"v\"" in it } })

        freshUploadWindow()
        // A new token, a deleted-messages notice and a received push are each checked below
        // through a report or a header.
        delegate.onNewTokenFirebase("token-7")
        delegate.onDeletedMessagesFirebase()
        delegate.onMessageReceivedFirebase(RemoteMessage.Builder("host").setData(
            mapOf("message" to "A new offer", "sceneId" to "101")).build())
        assertTrue(host.waitFor(30_000) { reports().any { "Received deleted messages notification" in it } })
        assertTrue(host.waitFor(30_000) { reports().any { "Received a push: A new offer" in it } })
        // The token from onNewTokenFirebase travels as the x-push-token header of the latest
        // request.
        assertTrue(host.server.requests().last().headers["x-push-token"] == "token-7")

        // Starting from an application context requires FLAG_ACTIVITY_NEW_TASK, which the started
        // intent must carry.
        delegate.startCalreren(RuntimeEnvironment.getApplication())
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(JGOMainActivity::class.java.name, started.component?.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    /** WebView.postUrl goes to the browser engine, which is not here: this keeps what was posted. */
    @Implements(WebView::class)
    class PostRecordingWebView : ShadowWebView() {
        var posted: Pair<String, String>? = null

        @Implementation
        public fun postUrl(url: String, postData: ByteArray?) {
            // Null post data is recorded as an empty string.
            posted = url to String(postData ?: ByteArray(0))
        }
    }

    /**
     * Depth-first walk from the window's decor view. A JGOWebView that is found is returned
     * without searching inside it.
     */
    private fun webViews(root: View = host.activity.window.decorView): List<JGOWebView> =
        if (root is JGOWebView) listOf(root)
        else if (root is ViewGroup) (0 until root.childCount).flatMap { webViews(root.getChildAt(it)) }
        else emptyList()

    @Test
    fun webViewsInAListStayUsableWhenScrolledAwayAndBack() {
        // Six rows, each a web view 150 high, in a list 200 high, so scrolling moves rows fully
        // out of view.
        scene101("",
            """{"type":"flex","name":"feed","boxId":"101-feed","left":0,"top":0,"width":300,"height":200,"children":[
               {"type":"replicator","name":"rows","boxId":"101-rows","width":300,"height":200,"scrollable":true,
                "replicationTemplate":"^row","replicationData":["a","b","c","d","e","f"],"children":[{"type":"webview",
                "name":"row","left":0,"top":0,"width":300,"height":150,"includeUrl":"about:blank"}]}]}""")
        openScene101()
        assertTrue(host.waitFor { webViews().isNotEmpty() })
        // Climbs parents from the first web view up to the RecyclerView that holds the rows.
        val list = generateSequence(webViews()[0] as View) { it.parent as? View }
            .first { it is androidx.recyclerview.widget.RecyclerView } as androidx.recyclerview.widget.RecyclerView

        // Scrolls 2000 down, past the last row, and then back up, with 300 ms after each scroll
        // for the list to lay out.
        list.scrollBy(0, 2000)
        host.waitFor(300) { false }
        list.scrollBy(0, -2000)
        host.waitFor(300) { false }

        assertTrue(webViews().isNotEmpty())
        // No web view was destroyed when its row left the screen.
        assertTrue(webViews().none { shadowOf(it).wasDestroyCalled() })
        // they go with the screen when it is destroyed
        val kept = webViews()
        // Destroying the activity must destroy each web view that was on screen.
        host.controller.pause().stop().destroy()
        assertTrue(kept.all { shadowOf(it).wasDestroyCalled() })
    }

    @Test
    @Config(shadows = [PostRecordingWebView::class])
    fun webViewLoadsPagesFromTheServerAndHandlesTheirLinks() {
        write("pages/offer.html", "<html><body>Offer</body></html>")
        write("scenes/102.json", """{"id":"102","ttl":86400,"orientation":"portrait","variables":{},"root_box":{"type":"box",
            "name":"root","boxId":"102-root","left":0,"top":0,"width":"100%","height":"100%","children":[{"type":"text",
            "name":"t","boxId":"102-t","left":0,"top":0,"width":200,"height":40,"text":"Thanks"}]}}""")
        // One web view has a relative path and is loaded with GET. The other has a leading-slash
        // path and is loaded with POST and form data.
        scene101("",
            """{"type":"webview","name":"page","boxId":"101-page","left":0,"top":0,"width":300,"height":200,
               "includeUrl":"pages/offer.html"}""",
            """{"type":"webview","name":"form","boxId":"101-form","left":0,"top":210,"width":300,"height":100,
               "includeUrl":"/pages/join","requestMethod":"POST","postData":"member=42"}""")
        openScene101()
        assertTrue(host.waitFor { webViews().size == 2 && shadowOf(webViews()[0]).lastLoadedUrl != null })
        val (page, form) = webViews()
        val pageUrl = shadowOf(page).lastLoadedUrl
        // Both path forms are resolved against UrlBuilder.baseUrl. The page is then fetched from
        // the served content, which shows the URL really serves it.
        assertEquals("${UrlBuilder.baseUrl}/pages/offer.html", pageUrl)
        assertEquals("<html><body>Offer</body></html>", URL(pageUrl).readText())
        assertEquals("${UrlBuilder.baseUrl}/pages/join" to "member=42", Shadow.extract<PostRecordingWebView>(form).posted)

        val client = shadowOf(page).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(page, "calreren:getCalrerenData:api_key"))
        assertEquals("javascript:setCalrerenData('{\\u0022requested_data_type\\u0022:\\u0022api_key\\u0022, " +
            "\\u0022api_key\\u0022:\\u0022YOUR_API_KEY\\u0022}')", shadowOf(page).lastLoadedUrl)
        // An ordinary https link is left for the web view to load.
        assertTrue(!client.shouldOverrideUrlLoading(page, "https://example.com/more"))

        // A market link is handled once the package manager resolves it to an activity, and the
        // started intent carries the same URI.
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game"))
        shadowOf(host.activity.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } })
        assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=com.example.game"))
        assertEquals(market.data, shadowOf(host.activity).nextStartedActivity.data)

        // A PDF download is shown by loading HTML whose data holds a gview embedded viewer address
        // that contains the file's URL.
        shadowOf(page).downloadListener.onDownloadStart("${UrlBuilder.baseUrl}/terms.pdf", "", "", "application/pdf", 10)
        assertTrue(shadowOf(page).lastLoadData.data.contains("gview?embedded=true&url=${UrlBuilder.baseUrl}/terms.pdf"))

        // The back link returns to the start scene. Tapping Next again reopens scene 101 with
        // fresh web views.
        host.pauseLikeAUser()
        assertTrue(client.shouldOverrideUrlLoading(page, "back"))
        assertTrue(host.waitFor { "Next" in host.visibleTexts() })
        settle()
        host.tap(host.viewWithText("Next")!!)
        assertTrue(host.waitFor { webViews().size == 2 })
        settle()
        val again = webViews()[0]
        // Moves the clock on so the report from the link can be uploaded.
        freshUploadWindow()
        // The report parameter is URL-encoded JSON with offer "7" and code null. The client opens
        // scene 102 and uploads the report, with the null sent as the string "null".
        assertTrue(shadowOf(again).webViewClient.shouldOverrideUrlLoading(again,
            "calreren:?report=%7B%22offer%22%3A%227%22%2C%22code%22%3Anull%7D&sceneId=102&contentId=3"))
        assertTrue(host.waitFor { "Thanks" in host.visibleTexts() })
        assertTrue(host.waitFor(30_000) { reports().any { "report from webview" in it && "\"offer\":\"7\"" in it && "\"code\":\"null\"" in it } })
    }
}
