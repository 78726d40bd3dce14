/*
 * Starts the app on a scene of buttons B0, B1, and so on, whose press handlers are the given
 * action arrays. It then taps them and checks device-facing actions: camera permission and the QR
 * scanner, service prompts, screen brightness, cached video and audio, property switching, and
 * placeholder actions. One helper taps and lets 300 ms pass, and another taps and waits up to 2 s
 * for a started activity, where null means nothing was started. Several tests put an http action
 * last to show that the earlier action finished and let the next one run.
 */
package com.calreren.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.VideoView
import com.calreren.AppConfig
import com.calreren.sdk.network.EagerFileCache
import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.ui.activity.JGOMainActivity
import com.calreren.sdk.ui.activity.JGOScannerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    /**
     * Each action string becomes one button, labelled B followed by its index, in the order given.
     */
    private fun startWith(vararg actions: String) = host.startWithButtons(*actions)

    private fun tap(i: Int) {
        host.tap(host.viewWithText("B$i")!!)
        // The condition never holds, so exactly 300 ms of work runs after the tap.
        host.waitFor(300) { false }
    }

    /** Taps button [i] and returns the activity it starts, if any. */
    private fun tapFor(i: Int): Intent? {
        host.tap(host.viewWithText("B$i")!!)
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is saved into started
        // at the moment it is read.
        host.waitFor(2_000) { shadowOf(host.activity).nextStartedActivity?.also { started = it } != null }
        return started
    }

    /**
     * Depth-first search that tests a view before its children and returns the first view of the
     * type. It returns null when there is none.
     */
    private fun <T : View> find(type: Class<T>, root: View = host.activity.window.decorView): T? =
        if (type.isInstance(root)) type.cast(root)
        else if (root is ViewGroup) (0 until root.childCount).firstNotNullOfOrNull { find(type, root.getChildAt(it)) }
        else null

    private fun answerCamera(granted: Boolean) {
        // The permission is granted or denied on the application first, so the app sees the same
        // answer whether it checks the permission or reads the result.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        if (granted) app.grantPermissions(Manifest.permission.CAMERA) else app.denyPermissions(Manifest.permission.CAMERA)
        // Delivered under request code 1337, the code the QR test sees the app use for its
        // request.
        host.activity.onRequestPermissionsResult(1337, arrayOf(Manifest.permission.CAMERA),
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
    }

    @Test
    fun qrScanAsksForTheCameraStartsTheScannerAndHandsTheScanOn() {
        startWith("""["qr_scan","http","qr_scan_value"]""")

        tap(0)
        val request = shadowOf(host.activity).lastRequestedPermission
        // The app asks for CAMERA alone.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        assertEquals(1337, request.requestCode)
        answerCamera(true)

        host.waitFor(300) { false }
        // Once permission is granted, the scanner is started for a result under the QR request
        // code.
        val scanner = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals(JGOScannerActivity::class.java.name, scanner.intent.component?.className)
        assertEquals(JGOMainActivity.REQUEST_CODE_QR_SCAN, scanner.requestCode)
        // Cleared so the wait below sees only activities started after the scan result.
        shadowOf(host.activity).clearNextStartedActivities()

        // The scanner covers the app and finishes with what it read; the app comes to the front again.
        host.controller.pause().stop()
        shadowOf(host.activity).receiveResult(scanner.intent, Activity.RESULT_OK,
            Intent().putExtra(JGOMainActivity.REQUEST_QR_SCAN_RESULT, "https://example.org/scanned"))
        host.controller.restart().resume()
        var opened: Intent? = null
        // Each check moves the clock 25 ms, so delayed work after resume runs. The scanned URL is
        // then opened with ACTION_VIEW.
        assertTrue(host.waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            shadowOf(host.activity).nextStartedActivity?.also { opened = it } != null
        })
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals("https://example.org/scanned", opened!!.dataString)
    }

    @Test
    fun qrScanAgainWithoutTheCameraShowsTheSettingsPrompt() {
        startWith("""["qr_scan","http","qr_scan_value"]""")
        tap(0)
        answerCamera(false)

        // After denial, the app shows a prompt to turn the camera on in settings.
        assertTrue(host.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Please enable the Camera permission in app settings.",
            dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        // Cleared so the settings intent is the next started activity.
        shadowOf(host.activity).clearNextStartedActivities()
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        var settings: Intent? = null
        assertTrue(host.waitFor { shadowOf(host.activity).nextStartedActivity?.also { settings = it } != null })
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings!!.action)
        // The positive button opens this app's details page, addressed as package: followed by the
        // package name.
        assertEquals("package:" + host.activity.packageName, settings!!.dataString)
    }

    @Test
    fun promptForServicesAsksEachOnce() {
        // Lists push, location, camera and a name the app does not know.
        startWith("""["prompt_for_services","push,location,camera,bogus"]""")

        tap(0)
        // Push is marked accepted in the box environment, and only CAMERA shows up in the
        // permission request.
        assertEquals(true, host.container.boxEnvironment.getVariableValue("push_service_accepted"))
        val request = shadowOf(host.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        tap(0)
        // The second tap asks for nothing, so the same request object is still the last one.
        assertSame(request, shadowOf(host.activity).lastRequestedPermission)
    }

    @Test
    fun maximizeBrightnessLastsUntilTheNextRootScene() {
        startWith("""["maximize_brightness"]""", """["replace_root_scene","100"]""")
        // The brightness before the action, which the root-scene change must restore.
        val before = host.activity.window.attributes.screenBrightness

        tap(0)
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, host.activity.window.attributes.screenBrightness)
        // Replacing the root scene with scene 100 ends the override.
        tap(1)
        assertTrue(host.waitFor { "Welcome to the sample content" in host.visibleTexts() })
        assertEquals(before, host.activity.window.attributes.screenBrightness)
    }

    @Test
    fun playVideoUsesTheCachedFileAndSkipsAMissingOne() {
        host.content.resolve("video").toFile().mkdirs()
        // A 64-byte clip is put under the served content.
        host.content.resolve("video/clip.mp4").toFile().writeBytes(ByteArray(64) { it.toByte() })
        val startup = host.content.resolve("startup.json").toFile()
        // The videos entry is a JSON string that holds JSON, so its inner quotes are escaped. The
        // replace only matches "videos": "{}" exactly.
        startup.writeText(startup.readText().replace("\"videos\": \"{}\"", "\"videos\": \"{\\\"clip\\\":\\\"/video/clip.mp4\\\"}\""))
        startWith("""["play_video","clip"]""", """["play_video","nothing"]""", """["http","https://example.org/after"]""")
        val cache = host.container.fileCache
        // Waits for the eager cache to download the clip before the tap.
        assertTrue(host.waitFor { cache.getCachedPath("clip", EagerFileCache.Scope.VIDEO) != null })

        tap(0)
        val video = find(VideoView::class.java)
        assertNotNull(video)
        // The VideoView plays the cached file's path.
        assertEquals(cache.getCachedPath("clip", EagerFileCache.Scope.VIDEO), shadowOf(video).videoPath)

        shadowOf(video).onCompletionListener.onCompletion(null)
        // Finishing playback removes the view.
        assertNull(find(VideoView::class.java))

        tap(1)
        // A missing name shows nothing, and the next action still opens its URL.
        assertEquals("https://example.org/after", tapFor(2)?.dataString)
    }

    @Test
    fun playAudioPlaysTheCachedFileAndSkipsAMissingOne() {
        startWith("""["play_audio","chime","2"]""", """["play_audio","nothing"]""", """["http","https://example.org/after"]""")
        val cache = host.container.fileCache
        assertTrue(host.waitFor { cache.getCachedPath("chime", EagerFileCache.Scope.AUDIO) != null })
        val path = cache.getCachedPath("chime", EagerFileCache.Scope.AUDIO)!!
        // The cached chime begins with the bytes RIFF.
        assertEquals("RIFF", String(java.io.File(path).readBytes().copyOf(4)))

        tap(0)
        val sounds = host.container.sceneNavigator.currentScene!!.soundManager
        // The pool is read through a null check, since it may not exist until playback starts.
        assertTrue(host.waitFor { sounds.pool?.let { shadowOf(it).wasPathPlayed(path) } == true })
        // The action's argument 2 shows up as loop 1 on the single playback recorded for the file.
        assertEquals(1, shadowOf(sounds.pool).getPathPlaybacks(path).single().loop)

        tap(1)
        assertEquals("https://example.org/after", tapFor(2)?.dataString)
    }

    @Test
    fun changePropertyToTheSameOrAnUnknownCodeDoesNothing() {
        startWith("""["change_property","rvrs","101"]""", """["change_property","nosuch","101"]""")
        val startups = host.paths().count { it == "/v2/startup" }

        // Tapped in turn: a switch to the active code rvrs, then to an unknown code.
        tap(0)
        tap(1)
        // A full second is left so any restart could begin.
        host.waitFor(1_000) { false }
        // Neither tap caused a new startup request, the active code is unchanged, and the scene
        // still shows.
        assertEquals(startups, host.paths().count { it == "/v2/startup" })
        assertEquals("rvrs", host.container.propertyManager.activePropertyCode)
        assertTrue("B0" in host.visibleTexts())
    }

    /** The SDK started by a host that builds it for a second property besides this app's own one. */
    class TwoPropertyApp : com.calreren.sdk.JGOApplication() {
        override fun onCreate() {
            super.onCreate()
            // The app's own property rvrs is the active one. A second property, mrna, built from
            // only a name and an API key, is passed as the extra list.
            onCreate(JGOProperty.parseBuildConfigProp("rvrs", AppConfig.properties, false),
                listOf(JGOProperty.parseBuildConfigProp("mrna", mapOf("propName" to "Marina", "apiKey" to "MARINA_KEY"), false)),
                false, null, null)
        }
    }

    @Test
    @Config(application = TwoPropertyApp::class)
    fun changePropertyToAnotherKnownCodeSwitchesAndRestarts() {
        startWith("""["change_property","mrna","101"]""")
        // Requests so far. Only the ones after the tap are searched.
        val before = host.server.requests().size

        tap(0)
        assertTrue(host.waitFor { host.container.propertyManager.activePropertyCode == "mrna" })
        assertTrue(host.waitFor {
            // The restart's startup request carries the second property's key in the
            // authentication header.
            host.server.requests().drop(before).any { it.path == "/v2/startup" && it.headers["authentication"] == "key=MARINA_KEY" }
        })
    }

    @Test
    fun placeholderActionsCompleteAndLetTheNextActionRun() {
        startWith("""["card_scan"]""", """["voice"]""", """["fingerprint"]""", """["cocos2d"]""",
            """["gt_connect"]""", """["gt_disconnect"]""", """["http","https://example.org/next"]""")

        // Each of the six placeholder actions starts nothing within 2 s, and the http action after
        // them still opens its URL.
        for (i in 0..5) assertNull(tapFor(i))
        assertEquals("https://example.org/next", tapFor(6)?.dataString)
    }
}
