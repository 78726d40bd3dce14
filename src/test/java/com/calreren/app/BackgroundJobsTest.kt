/*
 * Covers what runs beside the screen: pushes in the background and in front, deep links, report
 * batching and the repeating upload alarm, offline detection, server variable and scene refresh
 * after their TTLs, and startup media caching. Each test writes scenes into AppHost's copy and
 * starts the app. It then drives services, alarms and the main looper through Robolectric shadows
 * and reads the content server's requests and log.
 */
package com.calreren.app

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.calreren.sdk.JGOPushIntentService
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.report.JGOAlarmReceiver
import com.calreren.stubs.content.BugsnagCollector
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private val host = AppHost()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = host.stop()

    /**
     * Writes scene id with the given children under a full-screen root; ttl and variables go into
     * the JSON unchanged.
     */
    private fun scene(id: String, children: String, ttl: Int = 86400, variables: String = "{}") {
        Files.writeString(host.content.resolve("scenes/$id.json"),
            """{"id":"$id","ttl":$ttl,"orientation":"portrait","variables":$variables,"root_box":{"type":"box",
            "name":"root","boxId":"$id-root","left":0,"top":0,"width":"100%","height":"100%","children":[$children]}}""")
    }

    /**
     * A 200 by 40 text box named t, with boxId id-t.
     */
    private fun text(id: String, text: String) =
        """{"type":"text","name":"t","boxId":"$id-t","left":0,"top":0,"width":200,"height":40,"text":"$text"}"""

    /**
     * Swaps the start scene in the same way as AppHost.startOn, but waits for nothing.
     */
    private fun startOn(id: String) {
        val startup = host.content.resolve("startup.json")
        Files.writeString(startup, Files.readString(startup).replace("\"startSceneId\": \"100\"", "\"startSceneId\": \"$id\""))
        host.start()
    }

    /**
     * Scene 500 is written only for pushes and links to open; the app still starts on the sample's
     * scene 100.
     */
    private fun startOnSample() {
        scene("500", text("500", "Pushed scene"))
        host.start()
        assertTrue(host.waitFor { "Welcome to the sample content" in host.visibleTexts() })
    }

    private fun push(vararg data: Pair<String, String>) {
        // A new service per message, created through Robolectric.
        val service = Robolectric.buildService(JGOPushIntentService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.example").setData(mapOf(*data)).build())
        // Idles so that work the service posts to the main thread runs before the checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val notifications get() =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    private fun dialogMessage(): String? {
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return null
        // Null when there is no AlertDialog or the latest one is not showing.
        return if (dialog.isShowing) dialog.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString() else null
    }

    @Test
    fun pushInTheBackgroundShowsANotificationWhoseTapOpensTheScene() {
        startOnSample()
        // The token is handed over before the push, so later requests can carry it.
        Robolectric.buildService(JGOPushIntentService::class.java).create().get().onNewToken("token-33")
        assertNotNull((app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel("CalrerenChannelId"))
        // Pausing puts the app in the background, where the push should become a notification.
        host.controller.pause()

        push("message" to "Offer inside", "sceneId" to "500", "contentId" to "7")
        assertEquals(1, notifications.size)
        val notification = notifications[0]
        // "android.text" is the notification's body extra.
        assertEquals("Offer inside", notification.extras.getCharSequence("android.text").toString())
        host.controller.stop()

        // The pending intent's saved intent is what a tap would send.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals("com.calreren.app.MainActivity", tap.component?.className)
        // Waits past the app's repeat-navigation guard before delivering the tap.
        host.pauseLikeAUser()
        // newIntent, restart and resume bring the activity back as the tap would.
        host.controller.newIntent(tap).restart().resume()
        assertTrue(host.waitFor { "Pushed scene" in host.visibleTexts() })
        // At least one request carried the token in the x-push-token header.
        assertTrue(host.server.requests().any { it.headers["x-push-token"] == "token-33" })
    }

    @Test
    fun pushWithTheAppInFrontShowsADialogThatOpensTheScene() {
        startOnSample()

        push("message" to "Come and see", "sceneId" to "500", "contentId" to "7")
        assertTrue(host.waitFor { dialogMessage() == "Come and see" })
        // With the app in front, the push appears only as a dialog.
        assertTrue(notifications.isEmpty())
        host.pauseLikeAUser()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(host.waitFor { "Pushed scene" in host.visibleTexts() })
    }

    @Test
    fun pushWithoutMessageOrSceneIsIgnored() {
        startOnSample()
        host.controller.pause()

        // One push has a scene but no message, the next a message but no scene.
        push("sceneId" to "500", "contentId" to "7")
        push("message" to "No scene named")
        assertTrue(notifications.isEmpty())
        // Either no dialog was ever made or the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || dialogMessage() == null)
    }

    /** Starts the app as AppHost does, but from a link: MainActivity's first intent is a VIEW of [uri]. */
    private fun startFromLink(uri: String) {
        scene("500", text("500", "Pushed scene"))
        // Same setup as AppHost.start, except that the activity's launch intent is a VIEW of the
        // link.
        val port = host.server.start(host.content, 0)
        host.collector.start(BugsnagCollector.PORT)
        SettingsStore.getInstance().setDeviceKey("127.0.0.1:$port")
        SettingsStore.getInstance().setRefreshEnabled(false)
        host.controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup()
    }

    @Test
    fun deepLinkOpensTheNamedScene() {
        startFromLink("rvrs://?sceneId=500&contentId=1")

        assertTrue(host.waitFor { "Pushed scene" in host.visibleTexts() })
    }

    @Test
    fun deepLinkWithAnEmptySceneIdStaysOnTheStartScene() {
        // An empty sceneId must not move the app off the start scene.
        startFromLink("rvrs://?sceneId=&contentId=1")

        assertTrue(host.waitFor { "Welcome to the sample content" in host.visibleTexts() })
        // Idles one more second, so a wrong request for scene 500 would have time to appear.
        host.waitFor(1_000) { false }
        assertTrue("/v2/scene/500" !in host.paths())
    }

    /**
     * Server log lines for received reports start with "report ".
     */
    private val reports get() = host.server.log().filter { it.startsWith("report ") }

    /**
     * Counts report POSTs, failed ones included.
     */
    private fun reportPosts() = host.paths().count { it == "/v2/report" }

    @Test
    fun reportsArePostedInBatchesAndTheSevenHourAlarmUploadsWhatFailedInTheBackground() {
        startOnSample()
        assertTrue(host.waitFor { reports.any { "start application" in it } })
        // The form field "reports" carries a JSON array of report objects.
        assertTrue(host.server.requests().first { it.path == "/v2/report" }.fields["reports"]!!.startsWith("[{"))

        // Pause and then stop put the app in the background, where the report alarm must be
        // scheduled.
        host.controller.pause().stop()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Matches alarms whose pending intent targets JGOAlarmReceiver.
        val receiver = { a: org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm ->
            shadowOf(a.operation).savedIntent.component?.className == JGOAlarmReceiver::class.java.name }
        // Seven hours in milliseconds is 25,200,000.
        assertEquals(7L * 60 * 60 * 1000, alarms.scheduledAlarms.single(receiver).intervalMs)
        assertTrue(host.waitFor { reports.any { "stop application" in it } })

        // A push comes in the background and the server answers its report with an error: no retry follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // Only the next report post gets status 500.
        host.server.failNext("/v2/report", 500)
        val posts = reportPosts()
        push("message" to "While away", "sceneId" to "500", "contentId" to "7")
        // The push's report went out and met the failure.
        assertTrue(host.waitFor { reportPosts() > posts })
        // A failed post does not appear in the server's report log.
        assertTrue(reports.none { "While away" in it })

        // The platform fires the alarm every 7 hours, until an upload goes out; each firing gets time to send.
        assertTrue(host.waitFor {
            // Fires only while the failed post is the sole one since the push; once a second post
            // appears, the block stops firing.
            if (reportPosts() == posts + 1) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
                // fireAlarm sends the receiver's intent as the platform would at the interval.
                alarms.fireAlarm(alarms.scheduledAlarms.single(receiver))
                // Gives the receiver's upload 2 s to reach the server.
                host.waitFor(2_000) { reportPosts() > posts + 1 }
            }
            reports.any { "Received a push: While away" in it }
        })
        // The start and stop events each reached the server exactly once, despite the later
        // upload.
        assertEquals(listOf(1, 1), listOf("start application", "stop application").map { e -> reports.count { e in it } })

        // Back in the app, the events kept at the pause and sent since are not sent again.
        host.pauseLikeAUser()
        host.controller.restart().resume()
        // (the start's own upload may go out twice: the app clears its upload flag on each start call)
        assertTrue(host.waitFor { reports.count { "start application" in it } >= 2 })
        // Expected to time out: within 3 s, no second report of scene 100's view arrives.
        assertFalse(host.waitFor(3_000) { reports.count { "] view 100,1 in" in it } > 1 })
    }

    @Test
    fun withoutAConnectionTheAppIsOfflineUntilThePingPollerReachesTheServer() {
        // The server starts only to get a port and then stops, so the app's first requests find
        // nothing listening.
        val port = host.server.start(host.content, 0)
        host.server.stop()
        runCatching { host.collector.start(BugsnagCollector.PORT) }
        SettingsStore.getInstance().setDeviceKey("127.0.0.1:$port")
        SettingsStore.getInstance().setRefreshEnabled(false)
        host.controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(host.waitFor { host.container.network.isOffline })

        // Restarted on the same port, so the stored device key reaches it again.
        host.server.start(host.content, port)
        assertTrue(host.waitFor { "/v2/ping" in host.paths() && !host.container.network.isOffline })
        host.pauseLikeAUser()
        // Pause and resume, after the navigation guard, make the app load the start scene now that
        // it is online.
        host.controller.pause().resume()
        assertTrue(host.waitFor { "Welcome to the sample content" in host.visibleTexts() })
    }

    @Test
    fun serverVariableIsShownAndRefreshedAfterItsTtl() {
        // The server's variables file gives greeting the value Hello.
        Files.writeString(host.content.resolve("variables.json"), """{"greeting":"Hello"}""")
        // The text shows the scene variable greeting, which comes from the server with a 5 s TTL.
        scene("500", """{"type":"text","name":"t","boxId":"500-t","left":0,"top":0,"width":200,"height":40,
            "text":"^scene.vars.greeting"}""", variables = """{"greeting":{"source":"server","scope":"scene","type":"string","ttl":5}}""")
        startOn("500")
        assertTrue(host.waitFor { "Hello" in host.visibleTexts() })

        // Counts variable requests whose form fields name greeting.
        val asked = { host.server.requests().count { it.path == "/v2/variables" && it.fields.values.any { v -> "greeting" in v } } }
        val first = asked()
        // Each check advances the looper clock by one second, so the 5 s TTL passes within a few
        // checks.
        assertTrue(host.waitFor(15_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); asked() > first })
    }

    @Test
    fun visibleSceneWhoseTtlExpiredReloadsAndActionsTargetsArePrefetched() {
        // Scene 500 gets a 2 s TTL and a button whose press replaces the root scene with 101.
        scene("500", text("500", "First version") + ""","""  + """{"type":"box","name":"b","boxId":"500-b","left":0,"top":50,
            "width":100,"height":40,"pressable":true,"pressHandler":["replace_root_scene","101","","fade"]}""", ttl = 2)
        startOn("500")
        assertTrue(host.waitFor { "First version" in host.visibleTexts() })
        // Scene 101 and the fences are fetched without any press.
        assertTrue(host.waitFor { host.paths().containsAll(listOf("/v2/scene/101", "/v2/fences")) })

        // The served copy changes, and the visible scene must reload to show it.
        scene("500", text("500", "Second version"), ttl = 2)
        // Advancing one second per check passes the 2 s TTL.
        assertTrue(host.waitFor(15_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); "Second version" in host.visibleTexts()
        })
    }

    @Test
    fun startupMediaIsCachedAndUnlistedFilesAreDeleted() {
        val audios = File(app.filesDir, "audios").apply { mkdirs() }
        // A file that the startup media list does not name.
        val stale = File(audios, "old_tune").apply { writeText("old") }
        startOnSample()

        val chime = File(audios, "chime")
        // Cached under the name chime, with the same size as the served file.
        assertTrue(host.waitFor { chime.isFile && chime.length() == Files.size(host.content.resolve("audio/chime.wav")) })
        assertFalse(stale.exists())
        assertTrue("/audio/chime.wav" in host.paths())
    }
}
