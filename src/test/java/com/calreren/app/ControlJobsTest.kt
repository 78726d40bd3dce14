/*
 * Runs the whole app under Robolectric through an AppHost, which serves sample content from a
 * local content server, starts the activity, and lets tests tap views and wait for visible text.
 * Helpers write scene JSON into that content and rewrite the start scene id in startup.json, so
 * each test edits content first and calls host.start() afterwards. The tests cover the debug
 * server dialog, the return to the start scene after a long absence, crash reports, a USB
 * accessory, preview login and polling, and response headers set by the server. The Application
 * subclasses and shadows at the end of the file are chosen per test through @Config.
 */
package com.calreren.app

import android.app.AlertDialog
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import android.widget.Switch
import com.bugsnag.android.Bugsnag
import com.calreren.AppConfig
import com.calreren.sdk.R
import com.calreren.sdk.infra.reportContentError
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.property.JGOProperty
import com.calreren.stubs.content.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUsbManager
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import java.nio.file.Files
import java.time.Duration

/** Debug dialog, idle return, USB accessory, preview login, crash reporting, response headers. */
@RunWith(RobolectricTestRunner::class)
class ControlJobsTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    /**
     * Builds a scene document. The id names the scene and also gives the root box id ("500" gives
     * "500-root"), and ttl is one day in seconds. Children are JSON strings that are already
     * serialised and are joined with commas, so no children gives "children":[]. Every value is
     * inserted raw, which means variables must itself be valid JSON.
     */
    private fun scene(id: String, variables: String = "{}", vararg children: String) =
        """{"id":"$id","ttl":86400,"orientation":"portrait","variables":$variables,"root_box":{"type":"box",
        "name":"root","boxId":"$id-root","left":0,"top":0,"width":"100%","height":"100%","children":[${children.joinToString(",")}]}}"""

    /**
     * Builds a fixed 200 by 40 text box. For example, text("500-s", "Settings") gives boxId
     * "500-s" and name "t500-s". With a handler, pressable and the raw handler array are added
     * before the closing brace. Without one, the object simply closes after the text.
     */
    private fun text(id: String, text: String, handler: String? = null) =
        """{"type":"text","name":"t$id","boxId":"$id","left":0,"top":0,"width":200,"height":40,"text":"$text"""" +
            (if (handler != null) ""","pressable":true,"pressHandler":$handler}""" else "}")

    /**
     * Writes to scenes/<id>.json under the served content, which is where the scene request for
     * that id is answered from. The scenes directory must already exist.
     */
    private fun writeScene(id: String, json: String) = Files.writeString(host.content.resolve("scenes/$id.json"), json)

    private fun setStartScene(id: String) {
        val startup = host.content.resolve("startup.json")
        // Replaces every numeric startSceneId with the given id. The pattern needs exactly one
        // space after the colon and digits only, so it depends on how startup.json is formatted.
        Files.writeString(startup, Files.readString(startup).replace(Regex("\"startSceneId\": \"\\d+\""), "\"startSceneId\": \"$id\""))
    }

    private fun startAtWelcome() {
        host.start()
        // waitFor returns false when it times out, so a start that never reaches the welcome text
        // fails here instead of hanging.
        assertTrue(host.waitFor { "Welcome to the sample content" in host.visibleTexts() })
    }

    /**
     * This is the most recent dialog only when it is a platform AlertDialog. Any other dialog
     * type, or no dialog at all, reads as null.
     */
    private val latestAlert get() = ShadowDialog.getLatestDialog() as? AlertDialog

    @Test
    fun debugDialogFromBlankChangePropertySavesTheServerAndCancelChangesNothing() {
        // Scene 500's only text runs change_property with an empty code.
        writeScene("500", scene("500", "{}", text("500-s", "Settings", """["change_property",""]""")))
        setStartScene("500")
        host.start()
        assertTrue(host.waitFor { "Settings" in host.visibleTexts() })
        val settings = SettingsStore.getInstance()
        // The current device key is what the dialog's server field starts with, and it is what a
        // confirmed dialog overwrites.
        val oldKey = settings.getDeviceKey()

        // a property that is not a debug one shows no dialog
        host.tap(host.viewWithText("Settings")!!)
        // The condition never holds, so this just lets 500 ms of work run.
        host.waitFor(500) { false }
        assertNull(latestAlert)

        // After this property switch and the cleared initialized flag, the same tap shows the
        // dialog.
        host.container.propertyManager.activeProperty = JGOProperty.parseBuildConfigProp("rvrs", AppConfig.properties, true)
        host.container.internalSettings.setInitialized(false)
        host.tap(host.viewWithText("Settings")!!)
        assertTrue(host.waitFor { latestAlert?.isShowing == true })
        var dialog = latestAlert!!
        assertEquals(oldKey, dialog.findViewById<EditText>(R.id.debug_dialog_server_edittext)!!.text.toString())
        dialog.findViewById<EditText>(R.id.debug_dialog_server_edittext)!!.setText("elsewhere.example")
        // Cancelling after an edit closes the dialog and keeps the old device key.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        host.waitFor(300) { false }
        assertFalse(dialog.isShowing)
        assertEquals(oldKey, settings.getDeviceKey())

        // A second content server serves the same content on a free port (port 0 asks for one).
        // This lets the app be pointed at it and its requests be checked apart from the host's
        // server.
        val other = ContentServer()
        try {
            val otherPort = other.start(host.content, 0)
            // The flag is cleared before each tap that is expected to open the dialog.
            host.container.internalSettings.setInitialized(false)
            host.tap(host.viewWithText("Settings")!!)
            // The identity check against the cancelled dialog makes the wait end only when a new
            // dialog appears.
            assertTrue(host.waitFor { latestAlert !== dialog && latestAlert?.isShowing == true })
            dialog = latestAlert!!
            dialog.findViewById<EditText>(R.id.debug_dialog_server_edittext)!!.setText("127.0.0.1:$otherPort")
            dialog.findViewById<Switch>(R.id.debug_dialog_cleardata_switch)!!.isChecked = true
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Runs the main looper's queued work so the saved settings are in place before the
            // asserts.
            shadowOf(Looper.getMainLooper()).idle()

            // Confirming with clear-data on stores the typed host:port as the device key and turns
            // refresh off. The app then restarts against the other server, fetching startup first
            // and then scene 500.
            assertEquals("127.0.0.1:$otherPort", settings.getDeviceKey())
            assertFalse(settings.isRefreshEnabled)
            assertTrue(host.waitFor { other.requests().any { it.path == "/v2/startup" } })
            assertTrue(host.waitFor { "Settings" in host.visibleTexts() && other.requests().any { it.path == "/v2/scene/500" } })
        } finally {
            // The server is stopped even when an assert fails, so its port is freed.
            other.stop()
        }
    }

    @Test
    fun returningAfterTheReturnTimeoutShowsTheStartSceneAgain() {
        startAtWelcome()
        host.tap(host.viewWithText("Next")!!)
        assertTrue(host.waitFor { "This is the second scene" in host.visibleTexts() })

        // away for the device clock's 10 s, within the timeout (300 s in startup.json): the scene stays
        awayFor(Duration.ofSeconds(10))
        host.waitFor(1000) { false }
        assertTrue("This is the second scene" in host.visibleTexts())

        // 301 s is one second past the 300 s timeout, so on resume the second scene gives way to
        // the start scene.
        awayFor(Duration.ofSeconds(301))
        assertTrue(host.waitFor { "Welcome to the sample content" in host.visibleTexts() })
    }

    @Test
    @Config(shadows = [LoadRecordingWebView::class])
    fun afterTheIdleReturnAPlacefinderPageIsAskedForWithResetOnce() {
        // Scene 101 is where Next leads. It gets a Back button and a web view that includes
        // /placefinder.
        writeScene("101", scene("101", "{}", text("101-b", "Back", """["navigate_back"]"""),
            """{"type":"webview","name":"w","boxId":"101-w","left":0,"top":50,"width":300,"height":200,"includeUrl":"/placefinder"}"""))
        startAtWelcome()
        // This is the shadow's static list, shared across tests, so every count clears it first.
        val loads = LoadRecordingWebView.loads
        // Taps Next from the start scene and waits until Back is shown and a /placefinder load is
        // recorded. It returns how many loads asked for the page with reset=true.
        fun resetsOnOpeningThePage(): Int {
            loads.clear()
            host.tap(host.viewWithText("Next")!!)
            assertTrue(host.waitFor { "Back" in host.visibleTexts() && loads.any { "/placefinder" in it } })
            return loads.count { "/placefinder?reset=true" in it }
        }
        val before = resetsOnOpeningThePage()
        // The idle return lands on the start scene, which shows Next again.
        awayFor(Duration.ofSeconds(301))
        assertTrue(host.waitFor { "Next" in host.visibleTexts() })
        val afterIdle = resetsOnOpeningThePage()
        host.tap(host.viewWithText("Back")!!)
        assertTrue(host.waitFor { "Next" in host.visibleTexts() })
        // The expected counts are 0 on the first visit, 1 on the first visit after the idle
        // return, and 0 after coming back with Back. The reset is asked for once per idle return.
        assertEquals(listOf(0, 1, 0), listOf(before, afterIdle, resetsOnOpeningThePage()))
    }

    /** Leaves the app (pause, stop) and comes back (restart, resume) after [away] on the device clock. */
    private fun awayFor(away: Duration) {
        // The order matters. The activity is paused and stopped before the clock moves, and
        // restarted and resumed only after idleFor, so the whole away time passes while it is
        // stopped.
        host.pauseLikeAUser()
        host.controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(away)
        host.controller.restart().resume()
    }

    @Test
    @Config(application = FreshProcessApp::class)
    fun errorsAndNavigationCrumbsReachTheCollectorButContentErrorsDoNot() {
        startAtWelcome()
        // the device announces its default network to those who asked for it, as the platform does on registering
        val network = host.activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).networkCallbacks.forEach { it.onAvailable(network!!.activeNetwork!!) }

        // Both reports are made back to back. Only the general error is expected at the collector.
        reportContentError(RuntimeException("content-only fault"))
        reportError(IllegalStateException("reported fault"))

        // Waits until the general error shows up among the collector's notifications.
        assertTrue(host.waitFor { host.collector.notifications().any { "reported fault" in it } })
        val event = host.collector.notifications().first { "reported fault" in it }
        // The event text is passed as the assert message so a failure shows the whole payload. It
        // must name rootScene with start scene 100 and carry a navigation crumb named Navigate.
        assertTrue(event, "\"rootScene\"" in event && "100" in event)
        assertTrue(event, "\"Navigate\"" in event && "\"navigation\"" in event)
        // Checked only after the later report has arrived.
        assertTrue(host.collector.notifications().none { "content-only fault" in it })
    }

    @Test
    @Config(application = UsbApp::class, shadows = [AskedUsbManager::class])
    fun attachedAccessoryGetsThePlayerCardWrittenOnStart() {
        // Scene 600 declares an env-scoped string variable accountnumber that defaults to 12345.
        // That number is what ends up in the card written to the accessory.
        writeScene("600", scene("600", """{"accountnumber":{"source":"none","scope":"env","type":"string","defaultValue":"12345"}}""",
            text("600-t", "Card")))
        setStartScene("600")
        host.start()
        assertTrue(host.waitFor { "Card" in host.visibleTexts() })
        val usb = host.activity.getSystemService(Context.USB_SERVICE) as UsbManager
        // The accessory is built through reflection from six String arguments, usb0 to usb5.
        val accessory = ReflectionHelpers.callConstructor(UsbAccessory::class.java,
            *Array(6) { ReflectionHelpers.ClassParameter.from(String::class.java, "usb$it") })
        // the accessory's end of the stream: the file the platform stand-in opens for it
        val card = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file")

        // attached without permission: on its return the app asks for it and opens and writes nothing
        shadowOf(usb).setAttachedUsbAccessory(accessory)
        // Pause and resume make the app look at the attached accessory on its return.
        host.controller.pause().resume()
        host.waitFor(300) { false }
        // Without permission, no card file exists yet.
        assertFalse(Files.exists(card))
        // The shadow kept the PendingIntent from requestPermission. A null here would mean the app
        // never asked.
        val request = Shadow.extract<AskedUsbManager>(usb).asked!!

        // the user lets the app have the accessory: the platform's dialog pauses the app and answers the request
        host.controller.pause()
        // Permission is granted in the shadow before the answer is sent, so a later permission
        // check on the accessory passes.
        shadowOf(usb).grantPermission(accessory)
        request.send(host.activity, 0, Intent().putExtra(UsbManager.EXTRA_ACCESSORY, accessory).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        host.controller.resume()
        assertTrue(host.waitFor { Files.exists(card) && Files.size(card) > 0 })
        // The whole file equals this string, built from the default 12345 by the USB property's
        // code.
        assertEquals("%4001000012345?", Files.readString(card))
    }

    @Test
    @Config(application = PreviewApp::class)
    fun previewLoginRejectsWrongCredentialsThenPollingShowsThePreviewScene() {
        writeScene("600", scene("600", "{}", text("600-t", "Preview of 600")))
        startAtWelcome()
        // the console now previews scene 600
        setStartScene("600")
        // Waits for an AlertDialog that has the username field, fills in both fields and confirms.
        // It returns that dialog so the caller can tell a later one apart from it.
        fun login(user: String, password: String): AlertDialog {
            assertTrue(host.waitFor { latestAlert?.isShowing == true && latestAlert!!.findViewById<EditText>(R.id.pwd_dialog_username) != null })
            val dialog = latestAlert!!
            dialog.findViewById<EditText>(R.id.pwd_dialog_username)!!.setText(user)
            dialog.findViewById<EditText>(R.id.pwd_dialog_password)!!.setText(password)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            return dialog
        }
        val first = login("preview", "wrong")
        // A wrong password shows this toast, and then a new login dialog is shown.
        assertTrue(host.waitFor { ShadowToast.showedToast("Invalid Credential") })
        assertTrue(host.waitFor { latestAlert !== first && latestAlert?.isShowing == true })

        login("preview", "preview")
        // Two login requests in all, after which a state code is stored.
        assertTrue(host.waitFor { host.paths().count { it == "/v2/login" } == 2 && SettingsStore.getInstance().getStateCode() != null })
        // the console is polled every five seconds after the login
        assertTrue(host.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); "Preview of 600" in host.visibleTexts() })
        assertTrue("/v2/preview" in host.paths())
    }

    @Test
    @Config(application = PreviewApp::class)
    fun aForbiddenPollShowsTheLoginDialogAgain() {
        // a console session key the server does not know: the poll after the start is answered 403
        SettingsStore.getInstance().setStateCode("expired")
        startAtWelcome()
        // The clock moves 1 s per check until the poll gets its 403 and the username field is
        // shown again.
        assertTrue(host.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); latestAlert?.findViewById<EditText>(R.id.pwd_dialog_username)?.isShown == true })
        assertTrue("/v2/preview" in host.paths())
        // The forbidden answer also clears the stored state code.
        assertNull(SettingsStore.getInstance().getStateCode())
    }

    @Test
    fun responseHeadersStorePatronIdAndDebugAndForceTheUpgradeScene() {
        writeScene("502", scene("502", "{}", text("502-t", "Please upgrade")))
        // A response header stays on every answer until it is changed, so the very first startup
        // answer already carries all four.
        host.server.setResponseHeader("x-calreren-patron-id", "P-77")
        host.server.setResponseHeader("x-calreren-debug", "true")
        // a minimum version below this build's changes nothing
        host.server.setResponseHeader("x-calreren-minimum-android-version", "1.0")
        host.server.setResponseHeader("x-calreren-force-upgrade-scene", "502")
        writeScene("503", scene("503", "{}", text("503-t", "Mark read", """["mark_content_read","true","1"]""")))
        setStartScene("503")
        host.start()
        assertTrue(host.waitFor { "Mark read" in host.visibleTexts() })
        val settings = SettingsStore.getInstance()
        // The patron id is read back through getSessionId, and the debug header turns
        // isConsentGiven on.
        assertEquals("P-77", settings.getSessionId())
        assertTrue(settings.isConsentGiven)
        // Later requests send the patron id back as a request header.
        assertTrue(host.waitFor { host.server.requests().any { it.headers["x-calreren-patron-id"] == "P-77" } })

        // a higher one sends the next answer's user to the upgrade scene
        val markRead = host.viewWithText("Mark read")!!
        // Only answers after this change carry 9.0, so the tap's request is the first one that
        // leads to scene 502.
        host.server.setResponseHeader("x-calreren-minimum-android-version", "9.0")
        host.tap(markRead)
        assertTrue(host.waitFor { "Please upgrade" in host.visibleTexts() })
    }

    @Test
    fun resetHeaderWithANewerInstallIdRefreshesEverything() {
        // A tap that sends a request and stays on the scene: the start scene's navigation after the reset is
        // then not within the app's 250 ms guard against repeated navigation.
        host.startWithButtons("""["mark_content_read","true","7"]""")
        // These counts are taken before the reset, so the later waits look only for new requests.
        val startups = host.paths().count { it == "/v2/startup" }
        val startScenes = host.paths().count { it == "/v2/scene/500" }
        // The next answer carries the reset header. The app stores its value as the install id and
        // starts again from startup.
        host.server.setResponseHeader("x-calreren-reset", "20261214")
        host.tap(host.viewWithText("B0")!!)
        assertTrue(host.waitFor { host.paths().count { it == "/v2/startup" } > startups })
        assertEquals("20261214", SettingsStore.getInstance().getInstallId())
        // The header is removed so the restarted app's requests do not reset it again.
        host.server.setResponseHeader("x-calreren-reset", null)
        // The test ends once start scene 500 is fetched again and its B0 button shows.
        assertTrue(host.waitFor { host.paths().count { it == "/v2/scene/500" } > startScenes && "B0" in host.visibleTexts() })
    }
}

/** The app built with a USB-supporting property whose code pads the card number. */
class UsbApp : com.calreren.sdk.JGOApplication() {
    override fun onCreate() {
        super.onCreate()
        // Runs after the base onCreate and starts the SDK with the jack property from the build
        // config, with supportUSB added to its map.
        onCreate(JGOProperty.parseBuildConfigProp("jack", AppConfig.properties + ("supportUSB" to "true"), false), null, false, null, null)
    }
}

/** The app in a process of its own: the library's client of an earlier test (and its application) is not carried over. */
class FreshProcessApp : JGOApplication() {
    override fun onCreate() {
        // Clears Bugsnag's static client before the base onCreate. The library then builds a new
        // client for this application instead of keeping one from an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(Bugsnag::class.java, "client", null)
        super.onCreate()
    }
}

/** Robolectric's web view keeps only the last URL it was asked to load: this keeps them all. */
@Implements(WebView::class)
class LoadRecordingWebView : ShadowWebView() {
    @Implementation
    public override fun loadUrl(url: String) {
        // Each URL is recorded before the shadow's own handling, so every load is kept even when a
        // later one replaces it.
        loads += url
        super.loadUrl(url)
    }

    /**
     * The list is static and lives across tests, and a CopyOnWriteArrayList lets it be read while
     * loads are still being added.
     */
    companion object { val loads = java.util.concurrent.CopyOnWriteArrayList<String>() }
}

/** The preview app: its build config marks the property a preview app, which logs in and polls for the scene. */
class PreviewApp : com.calreren.sdk.JGOApplication() {
    override fun onCreate() {
        super.onCreate()
        // Same start as UsbApp, but with isPreviewApp added to the property map instead of
        // supportUSB.
        onCreate(JGOProperty.parseBuildConfigProp("jack", AppConfig.properties + ("isPreviewApp" to "true"), false), null, false, null, null)
    }
}

/** The platform's permission dialog is the user's: this keeps the request's intent, which the answer is sent to. */
@Implements(UsbManager::class)
class AskedUsbManager : ShadowUsbManager() {
    /**
     * The intent from the latest permission request. It stays null until the app asks.
     */
    var asked: PendingIntent? = null

    @Implementation
    fun requestPermission(accessory: UsbAccessory, intent: PendingIntent) {
        // Only keeps the intent and answers nothing, so no result arrives until the test sends one
        // through it.
        asked = intent
    }
}
