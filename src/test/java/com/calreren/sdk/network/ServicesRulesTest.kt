/*
 * Starts the full app through AppHost against the test server. It checks the startup and first
 * scene requests, the retry of failed reports, and the 503 maintenance path. server.failNext makes
 * the next answer for a path fail with the given status, so failures are set up before the host
 * starts. Each start first waits for the error collector's fixed port to be free.
 */
package com.calreren.sdk.network

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calreren.app.AppHost
import com.calreren.stubs.content.BugsnagCollector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.robolectric.shadows.ShadowDialog

/** The app's requests to the content server stand-in and what their answers do to the app's stores. */
@RunWith(RobolectricTestRunner::class)
class ServicesRulesTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    /** Other runs on this machine may hold the error collector's fixed port a while: start once it is free. */
    private fun startHost() {
        var tries = 0
        // Tries up to 300 times, 200 ms apart, which is about a minute, then starts anyway.
        while (!collectorPortFree() && tries++ < 300) Thread.sleep(200)
        host.start()
    }

    private fun collectorPortFree(): Boolean = try {
        // Binding and releasing a socket on the port tests whether it is free. A bind failure
        // throws IOException, which gives false.
        ServerSocket().use { it.reuseAddress = true; it.bind(InetSocketAddress("127.0.0.1", BugsnagCollector.PORT)) }
        true
    } catch (e: IOException) {
        false
    }

    @Test
    fun startupAndTheStartSceneLandInTheAppsStores() {
        startHost()

        assertTrue(host.waitFor { host.container.sceneNavigator.currentScene?.templateId == "100" })
        val settings = host.container.settingsStore
        assertEquals("100", settings.getRegionCode())
        assertEquals("1", settings.getCity())
        assertEquals("100", settings.getAccountId())
        val template = host.container.boxEnvironment.getSceneTemplate("100")!!
        assertEquals("start", template.getRootBoxJsonObject()!!["name"])
        // 86,400,000 ms is 24 hours.
        assertEquals(86_400_000L, template.ttl)
        // The startup request must come before the first scene request. Only those paths are kept,
        // and the first two are compared.
        assertEquals(listOf("/v2/startup", "/v2/scene/100"), host.paths().filter { it == "/v2/startup" || it.startsWith("/v2/scene/") }.take(2))
    }

    @Test
    fun reportsThatFailToSendAreSentWithTheNextUpload() {
        host.server.failNext("/v2/report", 500)
        startHost()
        assertTrue(host.waitFor { "/v2/report" in host.paths() })

        // Pausing and stopping the activity triggers an upload. That upload must carry the start
        // event whose first send got a 500.
        host.controller.pause().stop()

        assertTrue(host.waitFor { host.server.log().any { it.startsWith("report") && it.contains("\"event\":\"start\"") } })
        assertTrue(host.paths().count { it == "/v2/report" } >= 2)
    }

    @Test
    fun serviceUnavailableShowsTheMaintenanceDialogAndPingsUntilTheServerAnswers() {
        host.server.failNext("/v2/startup", 503)
        host.server.failNext("/v2/ping", 503)
        startHost()

        // Matches by message text across every dialog shown, not just the latest.
        assertTrue(host.waitFor { ShadowDialog.getShownDialogs().any { (it as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() ==
            "Service Unavailable.\nSorry for the inconvenience, but we're performing some maintenance at the moment. " +
            "Please exit the app and try again later." } })
        // Offline until a ping gets through: the first ping's 503 keeps the app offline, the second ends it.
        assertTrue(host.waitFor { host.paths().count { it == "/v2/ping" } >= 2 && !host.container.network.isOffline })
    }

}
