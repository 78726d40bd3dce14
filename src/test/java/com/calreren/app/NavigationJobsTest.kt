/*
 * Checks the SDK's scene navigation, tray and gesture handling in a Robolectric app. Each test
 * writes scene JSON through AppHost.sceneFile, points startup.json at a start scene with
 * startWith, and then taps views or sends keys, touches and sensor events. It checks the visible
 * texts, the requested paths and the container's state. All waiting goes through the top-level
 * settle, which moves the main looper's clock on in 50 ms steps; the app's timers, animations and
 * the 250 ms navigation guard only advance as that clock does. NavigationJobsTest covers scene
 * changes, back handling, exit, pause and the tray, and GestureJobsTest covers confirmations,
 * secondary handlers, swipes, pulls, shake, timers and invoke_handler.
 */
package com.calreren.app

import android.content.DialogInterface
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.KeyEvent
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

/** A screen from scene JSON, going to another scene and back, leaving, the tray. */
@RunWith(RobolectricTestRunner::class)
class NavigationJobsTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    /**
     * Lays out one box of each listed type and compares each view's pixel size with the scene's
     * sizes scaled by the display density.
     */
    @Test
    fun everyBoxTypeShowsItsViewWithTheScenesTextsAndSizes() {
        // The mystery type is not a known box type; it is used to check that its child text is
        // still shown.
        scene("510", text("t", "Plain text", 0),
            """{"type":"image","name":"i","left":0,"top":40,"width":64,"height":48,"imgSrc":"/images/logo.png"}""",
            """{"type":"gradient","name":"g","left":70,"top":40,"width":50,"height":30,"startColor":"#000000","endColor":"#ffffff"}""",
            """{"type":"annulus","name":"a","left":130,"top":40,"radius":20,"thickness":4,"arc":0.5,"color":"#ff0000"}""",
            """{"type":"replicator","name":"rep","left":0,"top":90,"width":300,"height":60,"replicationTemplate":"^row",
                "replicationData":["Row one","Row two"],"children":[{"type":"text","name":"row","left":0,"top":0,"width":300,"height":25,"text":"^replicantData"}]}""",
            """{"type":"include","name":"inc","left":0,"top":150,"width":300,"height":40,"include":"503"}""",
            """{"type":"webview","name":"w","left":0,"top":190,"width":200,"height":90,"includeUrl":"about:blank"}""",
            """{"type":"textfield","name":"tf","left":0,"top":280,"width":180,"height":35,"formId":"f1","formFieldId":"a","placeholder":"Type here"}""",
            """{"type":"mystery","name":"m","left":0,"top":320,"width":250,"height":45,"children":[${text("mt", "Unknown type text", 0, "\"100%\"")}]}""")
        // Scene 503 is the content of the include box above.
        scene("503", text("it", "Included A", 0))
        startAt("510")

        // Covers plain text, both replicated rows, the included scene and the child of the unknown
        // type.
        val texts = listOf("Plain text", "Row one", "Row two", "Included A", "Unknown type text")
        // Each check first runs 50 ms of looper time, so layout can go on between checks.
        host.waitFor { settle(50); host.visibleTexts().containsAll(texts) }
        // Filtering in list order makes a failure show exactly which texts are missing.
        assertEquals(texts, texts.filter { it in host.visibleTexts() })
        // Only views that are actually shown under the window's decor view.
        val all = views(host.activity.window.decorView).filter { it.isShown }
        fun size(v: View) = v.width to v.height
        // Converts scene units to pixels by the display density and truncates with toInt. For
        // example, at density 1.5, 50 × 30 becomes 75 to 45.
        fun dp(w: Int, h: Int) = host.activity.resources.displayMetrics.density.let { (w * it).toInt() to (h * it).toInt() }
        // A text box is 300 wide by default and 30 high, as the text helper writes it.
        assertEquals(dp(300, 30), size(host.viewWithText("Plain text")!!))
        assertEquals(listOf(dp(64, 48)), all.filterIsInstance<com.calreren.sdk.ui.view.ImageBoxView>().map(::size))
        // The gradient is expected to be a view of exactly class View, sized 50 by 30.
        assertTrue(all.any { it.javaClass == View::class.java && size(it) == dp(50, 30) })
        // a ring is as wide as its outer diameter, 2 * (radius + thickness)
        assertEquals(listOf(dp(48, 48)), all.filterIsInstance<com.calreren.sdk.ui.view.AnnulusView>().map(::size))
        // The replicator made one text view per entry of replicationData.
        val rows = listOf("Row one", "Row two").map { host.viewWithText(it)!! }
        assertEquals(listOf(dp(300, 25), dp(300, 25)), rows.map(::size))
        // The second row sits exactly one row height, 25, below the first.
        assertEquals(dp(0, 25).second, rows[1].top - rows[0].top)
        assertEquals(dp(300, 30), size(host.viewWithText("Included A")!!))
        // Robolectric's web view does not measure itself: its layout params carry the scene's size
        assertEquals(listOf(dp(200, 90)), all.filterIsInstance<WebView>().map { it.layoutParams.width to it.layoutParams.height })
        // The textfield is the only EditText, and its placeholder becomes the hint.
        val field = all.filterIsInstance<android.widget.EditText>().single()
        assertEquals("Type here" to dp(180, 35), field.hint.toString() to size(field))
        // The unknown type's child is wrapped in a TouchInterceptFrameLayout of the box's 250 × 45
        // size, and its 100% width fills those 250.
        val unknown = host.viewWithText("Unknown type text")!!
        assertEquals(com.calreren.sdk.ui.view.TouchInterceptFrameLayout::class.java to dp(250, 45), unknown.parent.javaClass to size(unknown.parent as View))
        assertEquals(dp(250, 30), size(unknown))
    }

    @Test
    fun replaceRootSceneFetchesTheSceneAndShowsIt() {
        startScenes()

        host.tap(host.viewWithText("Go")!!)

        // The new scene is requested at /v2/scene/501 and replaces the start scene entirely.
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
        assertFalse("Start scene" in host.visibleTexts())
        assertTrue("/v2/scene/501" in host.paths())
    }

    @Test
    fun replaceParentSceneAndReplaceIncludeChangeOnlyTheIncludeArea() {
        startScenes()
        // an include onto a box that is no include box changes nothing and lets the next navigation run
        host.tap(host.viewWithText("Bad include")!!)
        // settle passes 300 ms of looper time, beyond the 250 ms navigation guard.
        settle()

        // Swap parent belongs to the included scene 503, so replace_parent_scene changes only that
        // include area to 504, and the start scene's text stays.
        host.tap(host.viewWithText("Swap parent")!!)
        assertTrue(host.waitFor { settle(50); "Included B" in host.visibleTexts() })
        assertTrue("Start scene" in host.visibleTexts())

        // Swap include targets ^parent.inc from the root scene and puts 503 back.
        host.tap(host.viewWithText("Swap include")!!)
        assertTrue(host.waitFor { settle(50); "Included A" in host.visibleTexts() })
        assertTrue("Start scene" in host.visibleTexts())
    }

    @Test
    fun emptyOrMinusOneSceneIdDoesNothing() {
        startScenes()
        // Counts the paths requested so far, so only the requests made by the taps below are
        // checked.
        val before = host.paths().size

        host.tap(host.viewWithText("Nowhere")!!)
        host.tap(host.viewWithText("Minus one")!!)
        settle()

        assertTrue("Start scene" in host.visibleTexts())
        // Neither an empty id nor -1 leads to a scene request.
        assertTrue(host.paths().drop(before).none { it == "/v2/scene/" || it == "/v2/scene/-1" })
    }

    @Test
    fun aSlideTransitionRunsToItsEnd() {
        startScenes()
        // Keeps the frame that holds the start scene's root view, to check it is hidden once the
        // slide ends.
        val oldFrame = host.container.sceneNavigator.currentScene!!.rootBox.viewHolderValue!!.layoutView.parent as View

        host.tap(host.viewWithText("Slide")!!)

        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() && "Start scene" !in host.visibleTexts() })
        // After the slide ends, the old frame is GONE, the navigator's current scene is 501 and no
        // scene change is pending.
        assertEquals(View.GONE, oldFrame.visibility)
        assertEquals("501", host.container.sceneNavigator.currentScene?.templateId)
        assertFalse(host.container.sdkState.isSceneChangePending)
    }

    @Test
    fun navigateBackAndTheBackKeyReturnToThePreviousSceneButNotPastTheFirst() {
        startScenes()

        host.tap(host.viewWithText("Go")!!)
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
        // navigate_back leaves 501 and shows 500 again.
        host.tap(host.viewWithText("Back")!!)
        assertTrue(host.waitFor { settle(50); "Start scene" in host.visibleTexts() && "Second scene" !in host.visibleTexts() })

        host.tap(host.viewWithText("Go")!!)
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
        pressBackKey()
        assertTrue(host.waitFor { settle(50); "Start scene" in host.visibleTexts() && "Second scene" !in host.visibleTexts() })

        // A back press on the first scene leaves both the scene and the activity in place.
        pressBackKey()
        settle(600)
        assertTrue("Start scene" in host.visibleTexts())
        assertFalse(host.activity.isFinishing)
    }

    @Test
    fun aBackWithNoSceneBelowKeepsTheSceneForTheNextBack() {
        // a startup with a home content but no home scene: the bottom of the back stack names no scene
        val startup = host.content.resolve("startup.json")
        // Drops the homeSceneId entry. The text must match exactly, including the trailing comma,
        // for the replace to change anything.
        Files.writeString(startup, Files.readString(startup).replace("\"homeSceneId\": \"100\",", ""))
        startScenes()
        host.tap(host.viewWithText("Go")!!)
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
        host.tap(host.viewWithText("Back")!!)
        assertTrue(host.waitFor { settle(50); "Start scene" in host.visibleTexts() && "Second scene" !in host.visibleTexts() })
        // The back key at a bottom that names no scene does nothing visible, and the Go and Back
        // that follow still work.
        pressBackKey()
        settle(600)
        assertTrue("Start scene" in host.visibleTexts())

        host.tap(host.viewWithText("Go")!!)
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
        host.tap(host.viewWithText("Back")!!)
        assertTrue(host.waitFor { settle(50); "Start scene" in host.visibleTexts() && "Second scene" !in host.visibleTexts() })
    }

    /** The Android back key, pressed and released, after the app's 500 ms guard against repeated back presses. */
    private fun pressBackKey() {
        // Real time passes before the key as well as looper time, so the back press is not taken
        // as a repeat.
        Thread.sleep(250)
        host.pauseLikeAUser()
        // A down event and then an up event, both dispatched to the activity.
        host.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        host.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun aHardwareButtonBoxTakesTheBackKeyAndTheWebPageBackLinkGoesBack() {
        // Scene 505's hardwarebutton box handles the back press by replacing the root with 501.
        scene("505", text("t", "Web scene", 0),
            """{"type":"hardwarebutton","name":"hw","actionHandler":["replace_root_scene","501"]}""")
        // Scene 506 holds a web view whose back link is checked below.
        scene("506", text("t", "Page scene", 0),
            """{"type":"webview","name":"w","left":0,"top":40,"width":300,"height":200,"includeUrl":"about:blank"}""")
        startScenes()

        host.tap(host.viewWithText("Go")!!)
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
        // 600 ms of looper time before each navigation, past the 250 ms navigation guard and the
        // 500 ms back guard.
        settle(600)
        host.tap(host.viewWithText("To web")!!)
        assertTrue(host.waitFor { settle(50); "Web scene" in host.visibleTexts() })
        settle(600)
        // This back press runs the hardwarebutton's handler, which leads to 501.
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

        // Exit finishes the activity and starts a launcher intent, ACTION_MAIN with CATEGORY_HOME.
        host.tap(host.viewWithText("Exit")!!)

        assertTrue(host.waitFor { settle(50); host.activity.isFinishing })
        val intent = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, intent.action)
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun pauseFinishesTheActivityAndTellsTheHostApp() {
        startScenes()
        // Collects only the event names sent to the delegate's observers.
        val events = mutableListOf<String>()
        (RuntimeEnvironment.getApplication() as JGOApplication).jgoSDKDelegate
            .addObserver(Observer { o, _ -> events += (o as com.calreren.sdk.JGOSDKObservable).event })

        host.tap(host.viewWithText("Pause")!!)

        assertTrue(host.waitFor { settle(50); host.activity.isFinishing })
        // Exactly one event, jgo_pause, reaches the observer.
        assertEquals(listOf("jgo_pause"), events)
    }

    @Test
    fun trayOpensChangesAndCloses() {
        // Tray scenes: 502 has a button that changes the tray to 507, and 507 has a button that
        // closes it.
        scene("502", text("t", "Tray text", 0), button("Change", 40, "\"change_tray\",\"507\""))
        scene("507", text("t", "Other tray", 0), button("Close", 40, "\"close_tray\""))
        startScenes()

        host.tap(host.viewWithText("Menu")!!)
        // The tray state is open and its text sits in the panel before the drawer has finished
        // sliding.
        assertTrue(host.waitFor { settle(50); host.container.tray.isOpen && "Tray text" in trayTexts(host) })
        assertTrue("/v2/scene/502" in host.paths())
        val drawer = trayPanel(host).parent as androidx.drawerlayout.widget.DrawerLayout
        // Steps the drawer's slide until it is fully open and the tray text is shown.
        assertTrue(host.waitFor { slide(drawer); drawer.isDrawerOpen(trayPanel(host)) && "Tray text" in host.visibleTexts() })

        // Tray buttons are clicked through their listener views, found by trayView.
        trayView(host, "Change").performClick()
        assertTrue(host.waitFor { settle(50); "Other tray" in host.visibleTexts() })

        trayView(host, "Close").performClick()
        assertTrue(host.waitFor { settle(50); !host.container.tray.isOpen })
        // Closing is checked in two parts: the tray state first, then the drawer sliding fully
        // out.
        assertTrue(host.waitFor { slide(drawer); !drawer.isDrawerVisible(trayPanel(host)) && "Other tray" !in host.visibleTexts() })
        assertTrue("Start scene" in host.visibleTexts())
    }

    @Test
    fun aRightTrayOfANewSizeOpensFullyWithItsTexts() {
        // The tokens are side right, width 260 and tray scene 502.
        scene("500", button("Right", 0, "\"toggle_tray\",\"right\",\"260\",\"502\""))
        scene("502", text("t", "Tray text", 0))
        startAt("500")
        assertTrue(host.waitFor { settle(50); "Right" in host.visibleTexts() })

        host.tap(host.viewWithText("Right")!!)
        val drawer = trayPanel(host).parent as androidx.drawerlayout.widget.DrawerLayout
        assertTrue(host.waitFor { slide(drawer); drawer.isDrawerOpen(trayPanel(host)) && "Tray text" in host.visibleTexts() })
        // The panel's left edge is the drawer's width minus 260 dp in pixels, which shows the
        // panel is 260 wide and fully open.
        assertEquals(drawer.width - (260 * host.activity.resources.displayMetrics.density).toInt(), trayPanel(host).left)
    }

    private fun scene(id: String, vararg children: String) = host.sceneFile(id, *children)

    private fun startAt(id: String) = host.startWith(id)

    /**
     * Writes scenes 500 to 504 and starts at 500. Go fades to 501 and Slide slides left to 501.
     * Swap include and Bad include aim replace_include at the include box and at the text box.
     */
    private fun startScenes() {
        scene("500", text("t", "Start scene", 0),
            button("Go", 40, "\"replace_root_scene\",\"501\",\"\",\"fade\""),
            button("Nowhere", 80, "\"replace_root_scene\",\"\""),
            button("Minus one", 120, "\"replace_root_scene\",\"-1\""),
            button("Exit", 160, "\"exit\""),
            button("Pause", 200, "\"pause_calreren\""),
            button("Menu", 240, "\"toggle_tray\",\"left\",\"250\",\"502\""),
            button("Swap include", 280, "\"replace_include\",\"503\",\"\",\"\",\"^parent.inc\""),
            button("Slide", 400, "\"replace_root_scene\",\"501\",\"\",\"slide_left\""),
            button("Bad include", 440, "\"replace_include\",\"504\",\"\",\"\",\"^parent.t\""),
            """{"type":"include","name":"inc","left":0,"top":320,"width":300,"height":80,"include":"503"}""")
        // Scene 501 offers a way back and routes to the web scenes 505 and 506, which some tests
        // write.
        scene("501", text("t", "Second scene", 0), button("Back", 40, "\"navigate_back\""),
            button("To web", 80, "\"replace_root_scene\",\"505\""), button("To page", 120, "\"replace_root_scene\",\"506\""))
        scene("503", text("t", "Included A", 0), button("Swap parent", 40, "\"replace_parent_scene\",\"504\""))
        scene("504", text("t", "Included B", 0))
        startAt("500")
        // Waits for both the start scene and the included scene 503.
        assertTrue(host.waitFor { settle(50); "Start scene" in host.visibleTexts() && "Included A" in host.visibleTexts() })
        settle() // a root navigation within 250 ms of the last one is dropped
    }
}

/** Tap and gesture boxes. */
@RunWith(RobolectricTestRunner::class)
class GestureJobsTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    /**
     * Writes gesture scene 520 with children, plus the scenes 501 to 504 that handlers can name,
     * and starts at 520.
     */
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
        // The extra fields are appended after pressHandler and turn on a confirmation dialog with
        // its message and labels.
        start(button("Sure", 40, "\"replace_root_scene\",\"501\"",
            ",\"pressConfirmation\":true,\"pressConfirmationMessage\":\"Leave?\",\"pressConfirmationYesLabel\":\"Yes\",\"pressConfirmationNoLabel\":\"No\""))

        host.tap(host.viewWithText("Sure")!!)
        assertTrue(host.waitFor { settle(50); ShadowDialog.getLatestDialog()?.isShowing == true })
        val first = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("Leave?", shadowOf(first).message.toString())
        // No dismisses the dialog, and after 600 ms the scene is unchanged.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle(600)
        assertTrue("Gesture scene" in host.visibleTexts())

        host.tap(host.viewWithText("Sure")!!)
        // A second tap must show a new dialog, told apart from the first by identity.
        assertTrue(host.waitFor { settle(50); ShadowDialog.getLatestDialog() !== first && ShadowDialog.getLatestDialog()?.isShowing == true })
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
    }

    @Test
    fun secondaryPressHandlerRunsAfterThePressHandler() {
        // pressHandler swaps the include to 504, and secondaryPressHandler then opens the tray.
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
        // The scene's root view, the parent of its text, receives the swipes.
        val rootView = host.viewWithText("Gesture scene")!!.parent as View

        // From 200 to 40 is a left swipe, which opens the tray; from 40 to 200 is a right swipe,
        // which replaces the root with 501.
        swipe(rootView, 200f, 40f)
        assertTrue(host.waitFor { settle(50); host.container.tray.isOpen })
        swipe(rootView, 40f, 200f)
        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
    }

    @Test
    fun pullToRefreshRunsThePullHandler() {
        start("""{"type":"box","name":"list","left":0,"top":40,"width":300,"height":200,"scrollable":true,"scrollDirection":"vertical",
            "children":[{"type":"pull","name":"pl","actionHandler":["replace_root_scene","501"]},${text("x", "Pull me", 0)}]}""")
        // The SwipeRefreshLayout made for the scrollable box that has a pull child; it is expected
        // to be its own refresh listener.
        val pull = views(host.activity.window.decorView).first { it is androidx.swiperefreshlayout.widget.SwipeRefreshLayout }

        host.pauseLikeAUser()
        (pull as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()

        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
    }

    @Test
    fun aPullOnAHiddenPullBoxRunsNothingAndStopsTheSpinner() {
        start("""{"type":"box","name":"list","left":0,"top":40,"width":300,"height":200,"scrollable":true,"scrollDirection":"vertical",
            "children":[{"type":"pull","name":"pl","visible":false,"actionHandler":["replace_root_scene","501"]},${text("x", "Pull me", 0)}]}""")
        val pull = views(host.activity.window.decorView).first { it is androidx.swiperefreshlayout.widget.SwipeRefreshLayout }
            as androidx.swiperefreshlayout.widget.SwipeRefreshLayout

        host.pauseLikeAUser()
        // a pull released past the threshold: the layout shows its spinner, then calls the listener
        pull.isRefreshing = true
        (pull as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()

        // The hidden pull box runs nothing, and the spinner is turned off.
        settle(600)
        assertFalse(pull.isRefreshing)
        assertTrue("Gesture scene" in host.visibleTexts())
    }

    @Test
    fun shakingTheDeviceRunsTheShakeHandler() {
        start("""{"type":"shake","name":"sh","actionHandler":["replace_root_scene","501"]}""")
        // Events are sent through the sensor manager's shadow to every registered listener.
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE) as SensorManager)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

        host.pauseLikeAUser()
        // A resting reading with gravity on z is followed by a strong reading on all three axes.
        for (values in listOf(floatArrayOf(0f, 0f, 9.8f), floatArrayOf(30f, 30f, 30f)))
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build())

        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
    }

    @Test
    fun timerFiresItsDoneHandler() {
        // The start scene stays until the timer's doneHandler replaces it with 501.
        start("""{"type":"timer","name":"tm","duration":2,"repeat":1,"doneHandler":["replace_root_scene","501"]}""")

        host.pauseLikeAUser()
        assertTrue("Gesture scene" in host.visibleTexts())
        assertTrue(host.waitFor { settle(100); "Second scene" in host.visibleTexts() })
    }

    @Test
    fun invokeHandlerRunsAnotherBoxsHandler() {
        // A timer with a large duration, so its doneHandler is expected to run only through
        // invoke_handler.
        start("""{"type":"timer","name":"clock","duration":10000,"repeat":1,"doneHandler":["replace_root_scene","501"]}""",
            button("Invoke", 40, "\"invoke_handler\",\"^parent.clock\""))

        host.tap(host.viewWithText("Invoke")!!)

        assertTrue(host.waitFor { settle(50); "Second scene" in host.visibleTexts() })
    }

    /**
     * Down, a move to the midpoint, then up, over 40 ms of event time along a nearly level line
     * from y 100 to 102. All three events share the down time t.
     */
    private fun swipe(view: View, fromX: Float, toX: Float) {
        val t = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 101f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 102f, 0))
    }
}

/** Writes scene [id] with [children] into the served content. */
private fun AppHost.sceneFile(id: String, vararg children: String) {
    // Creates the scenes directory first. The root box is full size and white, with a boxId built
    // from id, and children are inserted as given, so each must be JSON.
    Files.createDirectories(content.resolve("scenes"))
    Files.writeString(content.resolve("scenes/$id.json"), """{"id":"$id","ttl":86400,"orientation":"portrait","variables":{},
        "root_box":{"type":"box","name":"root","boxId":"$id-root","left":0,"top":0,"width":"100%","height":"100%","bgColor":"#ffffff",
        "children":[${children.joinToString(",")}]}}""")
}

/**
 * width is inserted raw, so pass "\"100%\"" for a percentage; the default is 300 units.
 */
private fun text(name: String, text: String, top: Int, width: String = "300") =
    """{"type":"text","name":"$name","left":0,"top":$top,"width":$width,"height":30,"text":"$text"}"""

/** A pressable box with a label [label] that runs [action] (the JSON of the handler's tokens). */
private fun button(label: String, top: Int, action: String, extra: String = "") =
    """{"type":"box","name":"${label.replace(" ", "")}","left":0,"top":$top,"width":150,"height":36,"pressable":true,
        "pressHandler":[$action]$extra,"children":[${text("l", label, 0, "\"100%\"")}]}"""

/** Starts the app with [id] as its start scene, once the error collector's fixed port is free (other checkouts run the same tests). */
private fun AppHost.startWith(id: String) {
    // Replaces each quoted "100" in startup.json with the quoted id.
    val startup = content.resolve("startup.json")
    Files.writeString(startup, Files.readString(startup).replace("\"100\"", "\"$id\""))
    // Polls every 5 ms, for up to 10 minutes, until the port can be bound. Binding and closing a
    // ServerSocket succeeds only while the port is free.
    val end = System.currentTimeMillis() + 600_000
    while (System.currentTimeMillis() < end &&
        runCatching { java.net.ServerSocket(BugsnagCollector.PORT).close() }.isFailure) Thread.sleep(5)
    start()
}

/**
 * Pre-order list of root and all its descendants, shown or not.
 */
private fun views(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

/** The drawer holding the tray: its panel is the second child. */
private fun trayPanel(host: AppHost): View =
    (views(host.activity.window.decorView).first { it is androidx.drawerlayout.widget.DrawerLayout } as ViewGroup).getChildAt(1)

/**
 * Texts of every TextView in the tray panel, shown or not, so a check can pass before the drawer
 * is visible.
 */
private fun trayTexts(host: AppHost): List<String> =
    views(trayPanel(host)).filterIsInstance<android.widget.TextView>().map { it.text.toString() }

/** The pressable view in the tray around the label [label]. */
private fun trayView(host: AppHost, label: String): View {
    // Starts at the label's TextView and climbs parents until one has a click listener.
    var v: View = views(trayPanel(host)).first { it is android.widget.TextView && it.text.toString() == label }
    while (!v.hasOnClickListeners()) v = v.parent as View
    return v
}

/** A frame of the drawer's slide: the host never draws, so the scroll step a drawn frame takes is called here. */
private fun slide(drawer: androidx.drawerlayout.widget.DrawerLayout) {
    // Lets 50 ms of looper time pass before the scroll step, so the drawer's animation moves on.
    settle(50)
    drawer.computeScroll()
}

/** Runs the main looper with its clock moving on for [millis]. */
private fun settle(millis: Long = 300) {
    // Each step idles the main looper through 50 ms of its clock and sleeps 20 ms of real time. A
    // remainder under 50 still runs a full step: 120 runs three steps, which is 150 ms of looper
    // time, and zero runs none.
    var left = millis
    while (left > 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
        left -= 50
    }
}
