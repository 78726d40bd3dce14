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
    private val delegate: JGOSDKDelegate get() = (RuntimeEnvironment.getApplication() as JGOApplication).jgoSDKDelegate

    @After
    fun stop() = host.stop()

    private fun write(path: String, text: String) {
        val file = host.content.resolve(path)
        Files.createDirectories(file.parent)
        Files.write(file, text.toByteArray())
    }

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
        host.waitFor(300) { false }
    }

    private fun openScene101() {
        host.start()
        assertTrue(host.waitFor { "Next" in host.visibleTexts() })
        settle()
        host.tap(host.viewWithText("Next")!!)
    }

    private fun reports() = host.server.log().filter { it.startsWith("report ") }

    /** Uploads are limited per 30 s of the device clock, which stands still here unless moved on. */
    private fun freshUploadWindow() = ShadowSystemClock.advanceBy(Duration.ofSeconds(31))

    @Test
    fun hostObserverGetsSdkEventsAndTheAppReadsTheDataAnswers() {
        scene101(
            """"patronId":{"scope":"env","type":"string","defaultValue":"P-42"},
               "messages_unread_count":{"scope":"env","type":"number","defaultValue":3},
               "offers_unread_count":{"scope":"env","type":"number","defaultValue":5}""",
            button("unity", "Play", 0, """["unity"]"""),
            button("pause", "Leave", 50, """["pause_calreren"]"""))
        openScene101()
        assertTrue(host.waitFor { "Leave" in host.visibleTexts() })
        val events = mutableListOf<Pair<String, Any?>>()
        delegate.addObserver(Observer { o, arg -> events += (o as JGOSDKObservable).event to arg })

        assertEquals("P-42", delegate.getPlayerId())
        assertEquals(3, delegate.getUnreadMessageCount())
        assertEquals(5, delegate.getUnreadOffersCount())

        JGOSDKDataType.values().forEach { delegate.getCalrerenData(it) }
        assertEquals(JGOSDKDataType.values().size, events.count { it.first == "jgo_get_data" })
        val apiKey = events.first().second as String
        assertTrue(apiKey, apiKey.startsWith("setCalrerenData('") && apiKey.endsWith("')"))
        val logs = ShadowLog.getLogsForTag("JGOApplication").map { it.msg }
        assertTrue(logs.toString(), "apiKey= ${host.container.propertyManager.activeProperty.apiKey}" in logs)
        assertTrue(logs.toString(), logs.any { it.startsWith("deviceToken= ") && it.length > 13 })
        assertTrue(logs.toString(), "error receiving calreren data: no location data available" in logs)

        host.tap(host.viewWithText("Play")!!)
        assertTrue(host.waitFor { events.any { it.first == "jgo_start_unity" } })
        host.tap(host.viewWithText("Leave")!!)
        assertTrue(host.waitFor { events.any { it.first == "jgo_pause" } })
        assertTrue(host.activity.isFinishing)
    }

    /** WebView.postUrl goes to the browser engine, which is not here: this keeps what was posted. */
    @Implements(WebView::class)
    class PostRecordingWebView : ShadowWebView() {
        var posted: Pair<String, String>? = null

        @Implementation
        public fun postUrl(url: String, postData: ByteArray?) {
            posted = url to String(postData ?: ByteArray(0))
        }
    }

    private fun webViews(root: View = host.activity.window.decorView): List<JGOWebView> =
        if (root is JGOWebView) listOf(root)
        else if (root is ViewGroup) (0 until root.childCount).flatMap { webViews(root.getChildAt(it)) }
        else emptyList()

}
