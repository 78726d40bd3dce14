/*
 * Runs the partner actions "unity", "igt_connect"/"igt_disconnect", "keypr_unlock" and
 * "openkey_unlock" through the running app and checks what each leaves behind. Each test writes
 * scene 500 into the host's content, repoints startup.json at it, starts the host and taps a
 * labelled button. It then polls either the box environment variables or the request logs of the
 * host's server or a local OpenKeyApi. The OpenKey tests also point the static
 * JGOOpenKey.apiBaseOverride at that API, and @After stops the API and clears the override so
 * later tests do not inherit it.
 */
package com.calreren.app

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import com.calreren.rvrs.ReturnToNativeHandler
import com.calreren.sdk.integration.JGOOpenKey
import com.calreren.sdk.ui.activity.JGOMainActivity
import com.calreren.sdk.unity.JGOUnityHandler
import com.calreren.sdk.unity.JGOUnityPlayerActivity
import com.calreren.stubs.openkey.OpenKeyApi
import com.openkey.sdk.OpenKeyManager
import com.openkey.sdk.interfaces.OpenKeyCallBack
import org.json.simple.JSONObject
import org.json.simple.JSONValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The partner SDKs (Unity, IGT Cardless Connect, Keypr, OpenKey) on their stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PartnerJobsTest {
    private val host = AppHost()
    private var openKeyApi: OpenKeyApi? = null

    @After
    fun stop() {
        host.stop()
        openKeyApi?.stop()
        // The override is static and outlives the test instance, so leaving it set would send
        // later tests to a stopped API.
        JGOOpenKey.apiBaseOverride = null
    }

    /** Starts the app on a scene of one button a (label, pressHandler) pair, with the scene's [variables]. */
    private fun start(variables: String, vararg buttons: Pair<String, String>) {
        // Button i is a pressable 200×48 box placed at top i*60, so the third button (i=2) sits at
        // 120. Its child text fills it and shows the label that tap() looks up.
        val children = buttons.mapIndexed { i, (label, handler) ->
            """{"type":"box","name":"b$i","boxId":"500-b$i","left":0,"top":${i * 60},"width":200,"height":48,
               "pressable":true,"pressHandler":$handler,"children":[{"type":"text","name":"t$i","boxId":"500-t$i",
               "left":0,"top":0,"width":"100%","height":"100%","text":"$label"}]}"""
        }
        host.content.resolve("scenes/500.json").toFile().writeText(
            """{"id":"500","ttl":86400,"orientation":"portrait","variables":$variables,"root_box":{"type":"box",
               "name":"root","boxId":"500-root","left":0,"top":0,"width":"100%","height":"100%",
               "children":[${children.joinToString(",")}]}}"""
        )
        val startup = host.content.resolve("startup.json").toFile()
        // Every quoted "100" in startup.json becomes "500", so the app opens on the scene just
        // written.
        startup.writeText(startup.readText().replace("\"100\"", "\"500\""))
        host.start()
        // Start counts as done only once every button label is on screen, so tapping cannot race
        // the scene load.
        assertTrue(host.waitFor { buttons.all { it.first in host.visibleTexts() } })
    }

    private fun tap(label: String) = host.tap(host.viewWithText(label)!!)

    private fun env(name: String): Any? = host.container.boxEnvironment.getVariableValue(name)

    private fun bluetoothOn() = shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)

    private fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @Test
    fun unityActionStartsTheUnityPlayerAndReturnToNativeBringsTheAppBack() {
        start("{}", "Play" to """["unity"]""")
        // The Unity player and the return to the main activity are started through the
        // application, so both are read from the application's shadow.
        val app = shadowOf(RuntimeEnvironment.getApplication())

        tap("Play")
        var started: Intent? = null
        assertTrue(host.waitFor { app.nextStartedActivity?.also { started = it } != null })
        assertEquals(JGOUnityPlayerActivity::class.java.name, started!!.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Masking with the two flags checks that both are set whatever else the intent carries.
        assertEquals(flags, started!!.flags and flags)

        // setup() takes the player to resumed; the handler singleton exists only while it lives,
        // as the null check after destroy shows.
        val unity = Robolectric.buildActivity(JGOUnityPlayerActivity::class.java, started).setup()
        assertNotNull(JGOUnityHandler.getInstance())
        ReturnToNativeHandler.returnToNative()
        val back = app.nextStartedActivity
        assertEquals(JGOMainActivity::class.java.name, back.component!!.className)
        assertEquals(flags, back.flags and flags)
        unity.pause().stop().destroy()
        assertNull(JGOUnityHandler.getInstance())
    }

    @Test
    fun igtConnectAsksForBluetoothAndLocationThenConnectsTheCardAndDisconnectTakesItOut() {
        start(
            """{"cardid":{"scope":"env","type":"string","ttl":0,"defaultValue":"C-42"}}""",
            "Connect" to """["igt_connect",1]""", "Disconnect" to """["igt_disconnect"]"""
        )
        // Before any tap the status is "inactive".
        assertEquals("inactive", env("igt_status"))

        tap("Connect")
        val activity = shadowOf(host.activity)
        // peek waits without consuming, so the following next call still gets the request.
        assertTrue(host.waitFor { activity.peekNextStartedActivityForResult() != null })
        val request = activity.nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        // The same request code, 813, comes back on the permission request, and the test answers
        // both with it.
        assertEquals(813, request.requestCode)
        // Bluetooth is switched on before the RESULT_OK reply, so the adapter state agrees with
        // the result.
        bluetoothOn()
        activity.receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(host.waitFor { activity.lastRequestedPermission != null })
        val permission = activity.lastRequestedPermission
        assertEquals(813, permission.requestCode)
        grantLocation()
        // Robolectric does not deliver permission results itself, so the grant is set on the
        // shadow and the callback is called by hand with the same code.
        host.activity.onRequestPermissionsResult(813, permission.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        assertTrue(host.waitFor { env("igt_status") == "connected" })
        // With the action's argument 1, only the middle of the three slots becomes connected.
        assertEquals("""["inactive","connected","inactive"]""", JSONValue.toJSONString(env("igt_slots")))
        assertTrue(host.waitFor { env("igt_multimode") == true })

        tap("Disconnect")
        assertTrue(host.waitFor { env("igt_status") == "inactive" })
        assertEquals("""["inactive","inactive","inactive"]""", JSONValue.toJSONString(env("igt_slots")))
        assertEquals(false, env("igt_multimode"))
    }

    @Test
    fun igtConnectWithoutACardIdDoesNothing() {
        // Location and Bluetooth are ready before start, so the missing cardid variable is the
        // only thing that can stop the connect.
        grantLocation()
        bluetoothOn()
        start("{}", "Connect" to """["igt_connect",0]""")

        tap("Connect")
        assertTrue(host.waitFor { ShadowLog.getLogsForTag("JGOIGT").any { it.msg == "Missing Card ID" } })
        // A predicate that is never true just waits out the limit, giving late work time to change
        // the status before the checks below.
        host.waitFor(500) { false }
        assertEquals("inactive", env("igt_status"))
        assertEquals("""["inactive","inactive","inactive"]""", JSONValue.toJSONString(env("igt_slots")))
        assertNull(shadowOf(host.activity).nextStartedActivityForResult)
    }

    @Test
    fun keyprUnlockFetchesTheTokenAndTheKeyAndOpensTheLock() {
        bluetoothOn()
        start("{}", "Unlock" to """["keypr_unlock","R-1001"]""")
        assertEquals("inactive", env("keypr_status"))

        tap("Unlock")
        assertTrue(host.waitFor { env("keypr_status") == "unlocked" })
        // Exactly one submit must be made, and its "fields" JSON names the keyprjwt record.
        val submit = host.server.requests().single { it.path == "/v2/submit" }
        assertEquals("keyprjwt", (JSONValue.parse(submit.fields["fields"]) as JSONObject)["id"])
    }

    @Test
    fun keyprUnlockEndsInactiveWhenTheKeyFetchIsRefused() {
        bluetoothOn()
        start("{}", "Unlock" to """["keypr_unlock","R-1001"]""")
        // The next /v2/submit answers 500, so the key fetch fails after the request was made.
        host.server.failNext("/v2/submit", 500)

        tap("Unlock")
        // The status is checked only after the submit was seen, and again after a wait, so an
        // early "inactive" cannot pass for the failure result.
        assertTrue(host.waitFor { "/v2/submit" in host.paths() })
        assertTrue(host.waitFor { env("keypr_status") == "inactive" })
        host.waitFor(500) { false }
        assertEquals("inactive", env("keypr_status"))
    }

    private fun startOpenKey(room: String): OpenKeyApi {
        val api = OpenKeyApi.start(0).also { openKeyApi = it }
        JGOOpenKey.apiBaseOverride = api.baseUrl()
        grantLocation()
        // The text box is bound to ^env.vars.openkey_status, so the status shows on screen. The
        // button sends openkey_unlock with 7350 and the given room, and startOn returns once
        // "Open" is shown.
        host.startOn("""{"type":"text","name":"s","boxId":"500-s","left":0,"top":0,"width":200,"height":40,
            "text":"^env.vars.openkey_status"},{"type":"box","name":"b","boxId":"500-b","left":0,"top":60,"width":200,
            "height":48,"pressable":true,"pressHandler":["openkey_unlock",7350,"$room"],"children":[{"type":"text",
            "name":"t","boxId":"500-t","left":0,"top":0,"width":"100%","height":"100%","text":"Open"}]}""", shown = "Open")
        assertTrue("inactive" in host.visibleTexts())
        tap("Open")
        return api
    }

    @Test
    fun openKeyUnlockSetsTheRoomAndAuthenticatesWithASignedToken() {
        val api = startOpenKey("12")

        // For room "12" two calls are made, a PUT then a POST, and the status ends as "error".
        assertTrue(host.waitFor { api.requests().size == 2 && env("openkey_status") == "error" })
        val (put, post) = api.requests()
        // The PUT sets hotel_room_id 788 on session 7350, and the POST asks for that session's
        // token.
        assertEquals("PUT /partner/v5/hotels/99/sessions/7350 {\"hotel_room_id\":788} 200",
            "${put.method} ${put.path} ${put.body} ${put.status}")
        assertEquals("POST /partner/v5/hotels/99/sessions/token {\"session_id\":7350} 200",
            "${post.method} ${post.path} ${post.body} ${post.status}")
        assertTrue(put.authorization.startsWith("OpenKeyAuth rg2ig+8fwC9+3Fzh7iTjO0fh2piy3yDTnSZrHW2qFco=:"))
        // the token was handed to the SDK's authenticate: the SDK issues a key for it
        var haveKey = false
        // A key being available shows the token was passed on to the SDK.
        OpenKeyManager.getInstance().getKey(object : OpenKeyCallBack {
            override fun isKeyAvailable(available: Boolean, response: String?) { haveKey = available }
            override fun stopScan(isLockOpened: Boolean, response: String?) = Unit
        })
        assertTrue(haveKey)
    }

    @Test
    fun openKeyUnlockOfARoomTheCodeDoesNotKnowSetsNoRoom() {
        val api = startOpenKey("14")

        // Room "14" gets no PUT: the only call is the token POST, which returns 404.
        assertTrue(host.waitFor { api.requests().isNotEmpty() })
        assertTrue(host.waitFor { env("openkey_status") == "error" })
        val post = api.requests().single()
        assertEquals("POST /partner/v5/hotels/99/sessions/token 404", "${post.method} ${post.path} ${post.status}")
    }

    @Test
    fun openKeyUnlockOfRoom11GetsTheKeyAndTheScanOpensTheDoor() {
        bluetoothOn()
        startOpenKey("11")

        // With Bluetooth on and room "11", success shows as "unlocked" in the bound status text.
        assertTrue(host.waitFor { "unlocked" in host.visibleTexts() })
    }
}
