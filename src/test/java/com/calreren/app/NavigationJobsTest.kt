package com.calreren.app

import android.content.DialogInterface
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.calreren.sdk.JGOApplication
import com.calreren.stubs.content.BugsnagCollector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import java.nio.file.Files
import java.time.Duration
import java.util.Observer

/** Jobs 2-6: a screen from scene JSON, going to another scene and back, leaving, the tray. */
@RunWith(RobolectricTestRunner::class)
class NavigationJobsTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    @Test
    fun replaceRootSceneFetchesTheSceneAndShowsIt() {
        startScenes()

        host.tap(host.viewWithText("Go")!!)

        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
        assertFalse("Start scene" in host.visibleTexts())
        assertTrue("/v2/scene/501" in host.paths())
    }

    @Test
    fun replaceParentSceneAndReplaceIncludeChangeOnlyTheIncludeArea() {
        startScenes()

        host.tap(host.viewWithText("Swap parent")!!)
        assertTrue(host.waitFor { settle(50); "Included B" in host.visibleTexts() })
        assertTrue("Start scene" in host.visibleTexts())

        host.tap(host.viewWithText("Swap include")!!)
        assertTrue(host.waitFor { settle(50); "Included A" in host.visibleTexts() })
        assertTrue("Start scene" in host.visibleTexts())
    }

    @Test
    fun emptyOrMinusOneSceneIdDoesNothing() {
        startScenes()
        val before = host.paths().size

        host.tap(host.viewWithText("Nowhere")!!)
        host.tap(host.viewWithText("Minus one")!!)
        settle()

        assertTrue("Start scene" in host.visibleTexts())
        assertTrue(host.paths().drop(before).none { it == "/v2/scene/" || it == "/v2/scene/-1" })
    }

    @Test
    fun aHardwareButtonBoxTakesTheBackKeyAndTheWebPageBackLinkGoesBack() {
        scene("505", text("t", "Web scene", 0),
            """{"type":"hardwarebutton","name":"hw","actionHandler":["replace_root_scene","501"]}""")
        scene("506", text("t", "Page scene", 0),
            """{"type":"webview","name":"w","left":0,"top":40,"width":300,"height":200,"includeUrl":"about:blank"}""")
        startScenes()

        host.tap(host.viewWithText("Go")!!)
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
        settle(600)
        host.tap(host.viewWithText("To web")!!)
        assertTrue(host.waitFor { settle(50); "Web scene" in host.visibleTexts() })
        settle(600)
        host.activity.onBackPressed()
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })

        settle(600)
        host.tap(host.viewWithText("To page")!!)
        assertTrue(host.waitFor { settle(50); "Page scene" in host.visibleTexts() })
        settle(600)
        val web = views(host.activity.window.decorView).filterIsInstance<WebView>().first()
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://back"))
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
    }

    @Test
    fun exitGoesToTheHomeScreen() {
        startScenes()

        host.tap(host.viewWithText("Exit")!!)

        assertTrue(host.waitFor { settle(50); host.activity.isFinishing })
        val intent = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, intent.action)
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun pauseFinishesTheActivityAndTellsTheHostApp() {
        startScenes()
        val events = mutableListOf<String>()
        (RuntimeEnvironment.getApplication() as JGOApplication).jgoSDKDelegate
            .addObserver(Observer { o, _ -> events += (o as com.calreren.sdk.JGOSDKObservable).event })

        host.tap(host.viewWithText("Pause")!!)

        assertTrue(host.waitFor { settle(50); host.activity.isFinishing })
        assertEquals(listOf("jgo_pause"), events)
    }

    @Test
    fun trayOpensChangesAndCloses() {
        scene("502", text("t", "Tray text", 0), button("Change", 40, "\"change_tray\",\"507\""))
        scene("507", text("t", "Other tray", 0), button("Close", 40, "\"close_tray\""))
        startScenes()

        host.tap(host.viewWithText("Menu")!!)
        assertTrue(host.waitFor { settle(50); host.container.tray.isOpen && "Tray text" in trayTexts(host) })
        assertTrue("/v2/scene/502" in host.paths())

        trayView(host, "Change").performClick()
        assertTrue(host.waitFor { settle(50); "Other tray" in trayTexts(host) })

        trayView(host, "Close").performClick()
        assertTrue(host.waitFor { settle(50); !host.container.tray.isOpen })
        assertTrue("Start scene" in host.visibleTexts())
    }

    private fun scene(id: String, vararg children: String) = host.sceneFile(id, *children)

    private fun startAt(id: String) = host.startWith(id)

    private fun startScenes() {
        scene("500", text("t", "Start scene", 0),
            button("Go", 40, "\"replace_root_scene\",\"501\",\"\",\"fade\""),
            button("Nowhere", 80, "\"replace_root_scene\",\"\""),
            button("Minus one", 120, "\"replace_root_scene\",\"-1\""),
            button("Exit", 160, "\"exit\""),
            button("Pause", 200, "\"pause_calreren\""),
            button("Menu", 240, "\"toggle_tray\",\"left\",\"250\",\"502\""),
            button("Swap include", 280, "\"replace_include\",\"503\",\"\",\"\",\"^parent.inc\""),
            """{"type":"include","name":"inc","left":0,"top":320,"width":300,"height":80,"include":"503"}""")
        scene("501", text("t", "Second scene", 0), button("Back", 40, "\"navigate_back\""),
            button("To web", 80, "\"replace_root_scene\",\"505\""), button("To page", 120, "\"replace_root_scene\",\"506\""))
        scene("503", text("t", "Included A", 0), button("Swap parent", 40, "\"replace_parent_scene\",\"504\""))
        scene("504", text("t", "Included B", 0))
        startAt("500")
        assertTrue(host.waitFor { settle(50); "Start scene" in host.visibleTexts() && "Included A" in host.visibleTexts() })
        settle() // a root navigation within 250 ms of the last one is dropped
    }
}

/** Job 7: tap and gesture boxes. */
@RunWith(RobolectricTestRunner::class)
class GestureJobsTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    private fun start(vararg children: String) {
        host.sceneFile("520", text("t", "Gesture scene", 0), *children)
        host.sceneFile("501", text("t", "Second scene", 0))
        host.sceneFile("502", text("t", "Tray text", 0))
        host.sceneFile("503", text("t", "Included A", 0))
        host.sceneFile("504", text("t", "Included B", 0))
        host.startWith("520")
        assertTrue(host.waitFor { settle(50); "Gesture scene" in host.visibleTexts() })
        settle() // a root navigation within 250 ms of the last one is dropped
    }

    @Test
    fun pressConfirmationNoQueuesNothingAndYesRunsThePressHandler() {
        start(button("Sure", 40, "\"replace_root_scene\",\"501\"",
            ",\"pressConfirmation\":true,\"pressConfirmationMessage\":\"Leave?\",\"pressConfirmationYesLabel\":\"Yes\",\"pressConfirmationNoLabel\":\"No\""))

        host.tap(host.viewWithText("Sure")!!)
        assertTrue(host.waitFor { settle(50); ShadowDialog.getLatestDialog()?.isShowing == true })
        val first = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("Leave?", shadowOf(first).message.toString())
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle(600)
        assertTrue("Gesture scene" in host.visibleTexts())

        host.tap(host.viewWithText("Sure")!!)
        assertTrue(host.waitFor { settle(50); ShadowDialog.getLatestDialog() !== first && ShadowDialog.getLatestDialog()?.isShowing == true })
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
    }

    @Test
    fun secondaryPressHandlerRunsAfterThePressHandler() {
        start(button("Both", 40, "\"replace_include\",\"504\",\"\",\"\",\"^parent.inc\"",
            ",\"secondaryPressHandler\":[\"toggle_tray\",\"left\",\"200\",\"502\"]"),
            """{"type":"include","name":"inc","left":0,"top":100,"width":300,"height":40,"include":"503"}""")
        assertTrue(host.waitFor { settle(50); "Included A" in host.visibleTexts() })

        host.tap(host.viewWithText("Both")!!)

        assertTrue(host.waitFor { settle(50); "Included B" in host.visibleTexts() })
        assertTrue(host.waitFor { settle(100); host.container.tray.isOpen && "Tray text" in trayTexts(host) })
    }

    @Test
    fun swipeLeftAndRightRunTheirHandlers() {
        start("""{"type":"swipe","name":"sw","swipeLeftActionHandler":["toggle_tray","left","200","502"],"swipeRightActionHandler":["replace_root_scene","501"]}""")
        val rootView = host.viewWithText("Gesture scene")!!.parent as View

        swipe(rootView, 200f, 40f)
        assertTrue(host.waitFor { settle(50); host.container.tray.isOpen })
        swipe(rootView, 40f, 200f)
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
    }

    private fun swipe(view: View, fromX: Float, toX: Float) {
        val t = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 101f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 102f, 0))
    }
}

/** Writes scene [id] with [children] into the served content. */
private fun AppHost.sceneFile(id: String, vararg children: String) {
    Files.createDirectories(content.resolve("scenes"))
    Files.writeString(content.resolve("scenes/$id.json"), """{"id":"$id","ttl":86400,"orientation":"portrait","variables":{},
        "root_box":{"type":"box","name":"root","boxId":"$id-root","left":0,"top":0,"width":"100%","height":"100%","bgColor":"#ffffff",
        "children":[${children.joinToString(",")}]}}""")
}

private fun text(name: String, text: String, top: Int, width: String = "300") =
    """{"type":"text","name":"$name","left":0,"top":$top,"width":$width,"height":30,"text":"$text"}"""

/** A pressable box with a label [label] that runs [action] (the JSON of the handler's tokens). */
private fun button(label: String, top: Int, action: String, extra: String = "") =
    """{"type":"box","name":"${label.replace(" ", "")}","left":0,"top":$top,"width":150,"height":36,"pressable":true,
        "pressHandler":[$action]$extra,"children":[${text("l", label, 0, "\"100%\"")}]}"""

/** Starts the app with [id] as its start scene, once the error collector's fixed port is free (other checkouts run the same tests). */
private fun AppHost.startWith(id: String) {
    val startup = content.resolve("startup.json")
    Files.writeString(startup, Files.readString(startup).replace("\"100\"", "\"$id\""))
    val end = System.currentTimeMillis() + 600_000
    while (System.currentTimeMillis() < end &&
        runCatching { java.net.ServerSocket(BugsnagCollector.PORT).close() }.isFailure) Thread.sleep(5)
    start()
}

private fun views(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

/** The drawer holding the tray: its panel is the second child. The host never draws, so the drawer's slide-in animation does not run and the panel's texts are read whether or not it is shown. */
private fun trayPanel(host: AppHost): View =
    (views(host.activity.window.decorView).first { it is androidx.drawerlayout.widget.DrawerLayout } as ViewGroup).getChildAt(1)

private fun trayTexts(host: AppHost): List<String> =
    views(trayPanel(host)).filterIsInstance<android.widget.TextView>().map { it.text.toString() }

/** The pressable view in the tray around the label [label]. */
private fun trayView(host: AppHost, label: String): View {
    var v: View = views(trayPanel(host)).first { it is android.widget.TextView && it.text.toString() == label }
    while (!v.hasOnClickListeners()) v = v.parent as View
    return v
}

/** Runs the main looper with its clock moving on for [millis]. */
private fun settle(millis: Long = 300) {
    var left = millis
    while (left > 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
        left -= 50
    }
}
