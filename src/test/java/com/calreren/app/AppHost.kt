/*
 * Plays a user's run of the app under Robolectric. It copies the sample content to a temporary
 * folder, serves it on a free port, starts the report collector, writes the server address into
 * SettingsStore and drives MainActivity through an ActivityController. Helpers then wait by idling
 * the main looper, read visible texts, tap views and list the server's requests. start, or a
 * test's own setup of controller, must come before activity or container is used, and stop after
 * each test.
 */
package com.calreren.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.stubs.content.BugsnagCollector
import com.calreren.stubs.content.ContentServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Runs the app as a user starts it, with Robolectric as the host: the content server stand-in on a copy of
 * the sample content, the app's own server settings (the debug dialog's Server and Secure fields) pointed at
 * it, then MainActivity through its lifecycle.
 */
class AppHost(sample: Path = Paths.get("../stubs/content-server/content")) {
    /** A copy of the sample content, so a test may change what the server serves. */
    val content: Path = Files.createTempDirectory("content").also { copy ->
        Files.walk(sample).use { files ->
            files.filter { Files.isRegularFile(it) }.forEach {
                // Re-resolving the relative path under the copy keeps the folder layout, such as
                // scenes/500.json.
                val target = copy.resolve(sample.relativize(it).toString())
                Files.createDirectories(target.parent)
                Files.copy(it, target)
            }
        }
    }
    val server = ContentServer()
    val collector = BugsnagCollector()
    /**
     * Set by start, or by a test that builds the activity itself; reading activity before that
     * throws.
     */
    lateinit var controller: ActivityController<MainActivity>

    val activity: MainActivity get() = controller.get()
    val container: ServiceContainer get() = ServiceContainer.container

    /** Starts the servers, stores the server settings and starts MainActivity. */
    fun start(): AppHost {
        // Port 0 lets the server choose a free port, which it returns.
        val port = server.start(content, 0)
        // Another run on this machine may hold the collector's port; its collector then takes the reports.
        runCatching { collector.start(BugsnagCollector.PORT) }
        // The device key setting carries the server's host and port.
        SettingsStore.getInstance().setDeviceKey("127.0.0.1:$port")
        SettingsStore.getInstance().setRefreshEnabled(false)
        // setup drives the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return this
    }

    /** Starts the app on a scene 500 holding one button a given action, labelled B0, B1, …, and waits for it. */
    fun startWithButtons(vararg actions: String) {
        // Example: two actions give button b0 at top 0 and b1 at top 50, each 40 high, with a
        // full-size text label.
        val buttons = actions.mapIndexed { i, action ->
            """{"type":"box","name":"b$i","boxId":"500-b$i","left":0,"top":${i * 50},"width":200,"height":40,
               "pressable":true,"pressHandler":$action,"children":[{"type":"text","name":"l$i","boxId":"500-l$i",
               "left":0,"top":0,"width":"100%","height":"100%","text":"B$i"}]}"""
        }
        // Waits only for B0, the first button's label.
        startOn(buttons.joinToString(","), shown = "B0")
    }

    /** Serves a start scene 500 whose root holds [children] (JSON box list), starts the app on it and waits for [shown]. */
    fun startOn(children: String, variables: String = "{}", shown: String) {
        // Overwrites scene 500 in the copy; the sample itself is untouched.
        content.resolve("scenes/500.json").toFile().writeText(
            """{"id":"500","ttl":86400,"orientation":"portrait","variables":$variables,"root_box":{"type":"box",
            "name":"root","boxId":"500-root","left":0,"top":0,"width":"100%","height":"100%","children":[$children]}}"""
        )
        val startup = content.resolve("startup.json").toFile()
        // The replace needs the exact text "startSceneId": "100". If that text differs, the app
        // starts on scene 100 and the wait below fails.
        startup.writeText(startup.readText().replace("\"startSceneId\": \"100\"", "\"startSceneId\": \"500\""))
        start()
        // check throws IllegalStateException when the label or the splash wait runs out after the
        // default 10 s.
        check(waitFor { shown in visibleTexts() && !container.loadingManager.isSplashShowing })
    }

    /** Lets the main looper and the network threads run until [done] holds, for at most [millis]. */
    fun waitFor(millis: Long = 10_000, done: () -> Boolean): Boolean {
        // The deadline is on the wall clock, since network threads run in real time.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // Runs due main-looper tasks on each round, so callbacks the network threads post back
            // can complete.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The texts of the visible text views on the screen, in tree order. */
    fun visibleTexts(root: View = activity.window.decorView): List<String> =
        if (!root.isShown) emptyList()
        else if (root is ViewGroup) (0 until root.childCount).flatMap { visibleTexts(root.getChildAt(it)) }
        else if (root is TextView && root.text.isNotEmpty()) listOf(root.text.toString())
        else emptyList()

    /** The visible view whose text is [text]. */
    fun viewWithText(text: String, root: View = activity.window.decorView): View? =
        if (!root.isShown) null
        else if (root is TextView && root.text.toString() == text) root
        else if (root is ViewGroup) (0 until root.childCount).firstNotNullOfOrNull { viewWithText(text, root.getChildAt(it)) }
        else null

    /**
     * Taps [view] as a finger would: the nearest view up the tree that takes clicks gets the click. A finger is
     * slower than the app's 250 ms guard against a repeated navigation, so the tap comes after it.
     */
    fun tap(view: View) {
        pauseLikeAUser()
        var target = view
        // Climbs parents until one has a click listener. Some ancestor must take clicks; otherwise
        // the climb passes the root view and the cast throws.
        while (!target.hasOnClickListeners()) target = target.parent as View
        target.performClick()
    }

    /** Lets 300 ms pass, on the wall clock and the main looper's. */
    fun pauseLikeAUser() {
        // The real sleep lets network threads progress, and idleFor advances Robolectric's
        // main-looper clock, running tasks due within those 300 ms.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
    }

    /** The paths the server was asked for, in order. */
    fun paths(): List<String> = server.requests().map { it.path }

    /** Lets the app's requests in flight end (for at most 3 s) before the servers go, so none reaches the next test's. */
    fun stop() {
        // Starts at -1, so the first round always waits.
        var seen = -1
        // Each of up to six rounds waits 500 ms only if the request count changed since the last
        // round; once the count holds still, the remaining rounds pass at once. Example: counts of
        // 5 and then 5 mean one 500 ms wait.
        repeat(6) { if (server.requests().size != seen) { seen = server.requests().size; waitFor(500) { false } } }
        server.stop()
        collector.stop()
    }
}
