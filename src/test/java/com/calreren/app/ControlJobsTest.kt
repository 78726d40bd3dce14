package com.calreren.app

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Looper
import android.widget.EditText
import android.widget.Switch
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.nio.file.Files
import java.time.Duration

/** Jobs 41-46: debug dialog, idle return, USB accessory, preview login, crash reporting, response headers. */
@RunWith(RobolectricTestRunner::class)
class ControlJobsTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    private fun scene(id: String, variables: String = "{}", vararg children: String) =
        """{"id":"$id","ttl":86400,"orientation":"portrait","variables":$variables,"root_box":{"type":"box",
        "name":"root","boxId":"$id-root","left":0,"top":0,"width":"100%","height":"100%","children":[${children.joinToString(",")}]}}"""

    private fun text(id: String, text: String, handler: String? = null) =
        """{"type":"text","name":"t$id","boxId":"$id","left":0,"top":0,"width":200,"height":40,"text":"$text"""" +
            (if (handler != null) ""","pressable":true,"pressHandler":$handler}""" else "}")

    private fun writeScene(id: String, json: String) = Files.writeString(host.content.resolve("scenes/$id.json"), json)

    private fun setStartScene(id: String) {
        val startup = host.content.resolve("startup.json")
        Files.writeString(startup, Files.readString(startup).replace(Regex("\"startSceneId\": \"\\d+\""), "\"startSceneId\": \"$id\""))
    }

    private fun startAtWelcome() {
        host.start()
        assertTrue(host.waitFor { "Welcome to the sample content" in host.visibleTexts() })
    }

    private val latestAlert get() = ShadowDialog.getLatestDialog() as? AlertDialog

    // Job 41
    @Test
    fun debugDialogFromBlankChangePropertySavesTheServerAndCancelChangesNothing() {
        writeScene("500", scene("500", "{}", text("500-s", "Settings", """["change_property",""]""")))
        setStartScene("500")
        host.start()
        assertTrue(host.waitFor { "Settings" in host.visibleTexts() })
        val settings = SettingsStore.getInstance()
        val oldKey = settings.getDeviceKey()

        // a property that is not a debug one shows no dialog
        host.tap(host.viewWithText("Settings")!!)
        host.waitFor(500) { false }
        assertNull(latestAlert)

        host.container.propertyManager.activeProperty = JGOProperty.parseBuildConfigProp("rvrs", AppConfig.properties, true)
        host.container.internalSettings.setInitialized(false)
        host.tap(host.viewWithText("Settings")!!)
        assertTrue(host.waitFor { latestAlert?.isShowing == true })
        var dialog = latestAlert!!
        assertEquals(oldKey, dialog.findViewById<EditText>(R.id.debug_dialog_server_edittext)!!.text.toString())
        dialog.findViewById<EditText>(R.id.debug_dialog_server_edittext)!!.setText("elsewhere.example")
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        host.waitFor(300) { false }
        assertFalse(dialog.isShowing)
        assertEquals(oldKey, settings.getDeviceKey())

        val other = ContentServer()
        try {
            val otherPort = other.start(host.content, 0)
            host.container.internalSettings.setInitialized(false)
            host.tap(host.viewWithText("Settings")!!)
            assertTrue(host.waitFor { latestAlert !== dialog && latestAlert?.isShowing == true })
            dialog = latestAlert!!
            dialog.findViewById<EditText>(R.id.debug_dialog_server_edittext)!!.setText("127.0.0.1:$otherPort")
            dialog.findViewById<Switch>(R.id.debug_dialog_cleardata_switch)!!.isChecked = true
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()

            assertEquals("127.0.0.1:$otherPort", settings.getDeviceKey())
            assertFalse(settings.isRefreshEnabled)
            assertTrue(host.waitFor { other.requests().any { it.path == "/v2/startup" } })
            assertTrue(host.waitFor { "Settings" in host.visibleTexts() && other.requests().any { it.path == "/v2/scene/500" } })
        } finally {
            other.stop()
        }
    }

    // Job 46
    @Test
    fun responseHeadersStorePatronIdAndDebugAndForceTheUpgradeScene() {
        writeScene("502", scene("502", "{}", text("502-t", "Please upgrade")))
        host.server.setResponseHeader("x-calreren-patron-id", "P-77")
        host.server.setResponseHeader("x-calreren-debug", "true")
        // a minimum version below this build's changes nothing
        host.server.setResponseHeader("x-calreren-minimum-android-version", "1.0")
        host.server.setResponseHeader("x-calreren-force-upgrade-scene", "502")
        startAtWelcome()
        val settings = SettingsStore.getInstance()
        assertEquals("P-77", settings.getSessionId())
        assertTrue(settings.isConsentGiven)
        assertTrue(host.waitFor { host.server.requests().any { it.headers["x-calreren-patron-id"] == "P-77" } })

        host.server.setResponseHeader("x-calreren-minimum-android-version", "9.0")
        host.pauseLikeAUser()
        host.controller.pause().stop()
        host.controller.restart().resume()
        assertTrue(host.waitFor { "Please upgrade" in host.visibleTexts() })
    }

    @Test
    fun resetHeaderWithANewerInstallIdRefreshesEverything() {
        startAtWelcome()
        val startups = host.paths().count { it == "/v2/startup" }
        host.server.setResponseHeader("x-calreren-reset", "20261214")
        host.tap(host.viewWithText("Next")!!)
        assertTrue(host.waitFor { host.paths().count { it == "/v2/startup" } > startups })
        assertEquals("20261214", SettingsStore.getInstance().getInstallId())
        host.server.setResponseHeader("x-calreren-reset", null)
        assertTrue(host.waitFor { "Welcome to the sample content" in host.visibleTexts() })
    }
}
