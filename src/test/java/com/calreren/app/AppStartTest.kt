/*
 * End-to-end start-up checks against the content server. A normal launch shows scene 100 and sends
 * the startup, scene and report requests in order. An empty name in the startup variable list is
 * tolerated. A failed startup request leaves the splash up behind a Content Not Available dialog
 * and fetches no scene. Each test has its own AppHost, stopped after it.
 */
package com.calreren.app

import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    @Test
    fun startShowsTheStartSceneFromTheServer() {
        host.start()

        // Text from the sample's scene 100.
        assertTrue(host.waitFor { "Welcome to the sample content" in host.visibleTexts() })
        assertTrue("Next" in host.visibleTexts())
        assertTrue(host.waitFor { !host.container.loadingManager.isSplashShowing })
        // startup, then the start scene, then reports (the app's first debug report may go out beside startup)
        val scene = host.paths().indexOf("/v2/scene/100")
        // indexOf gives -1 when the startup path is absent, which falls outside the range, so the
        // request must exist and come before the scene.
        assertTrue(host.paths().indexOf("/v2/startup") in 0 until scene)
        assertTrue(host.waitFor { host.paths().lastIndexOf("/v2/report") > scene })
        // Server log entries for reports start with "report" and hold the posted JSON.
        assertTrue(host.waitFor { host.server.log().any { it.startsWith("report") && it.contains("\"event\":\"start\"") } })
    }

    @Test
    fun aStartupVariableListWithAnEmptyEntryStillShowsTheStartScene() {
        val startup = host.content.resolve("startup.json").toFile()
        // The double comma puts an empty entry into the startup variable list.
        startup.writeText(startup.readText().replace("welcome_name:string,visits", "welcome_name:string,,visits"))
        host.start()

        assertTrue(host.waitFor { "Welcome to the sample content" in host.visibleTexts() })
        assertTrue(host.waitFor { !host.container.loadingManager.isSplashShowing })
    }

    @Test
    fun failedStartupShowsContentNotAvailableAndKeepsTheSplash() {
        // Only the next startup request fails, with status 500.
        host.server.failNext("/v2/startup", 500)
        host.start()

        assertTrue(host.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Content Not Available", dialog.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString())
        assertTrue(host.container.loadingManager.isSplashShowing)
        // The scene is never requested, so start-up stops at the failed startup.
        assertTrue("/v2/scene/100" !in host.paths())
    }
}
