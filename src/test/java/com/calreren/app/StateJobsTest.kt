/*
 * Robolectric tests that start the app on a generated start scene, tap its buttons to fire
 * press-handler actions, and check the resulting toasts, dialogs, on-screen texts, view state and
 * requests to the fake server. Each test builds the scene's children as JSON with the button and
 * text helpers, then starts it through the shared AppHost. Actions finish asynchronously, so
 * nearly every check polls through host.waitFor. Dialog checks look only at the latest dialog, so
 * each test taps its buttons in a fixed order and settles each dialog before the next tap.
 */
package com.calreren.app

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.calreren.sdk.R
import com.calreren.sdk.ui.view.DateTimePickerDialog
import com.calreren.sdk.ui.view.ListPickerDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The Robolectric runner provides Android shadows, so toasts and dialogs can be inspected without
 * a device.
 */
@RunWith(RobolectricTestRunner::class)
class StateJobsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own host.
     */
    private val host = AppHost()

    /**
     * Runs after every test, passed or failed, so no host outlives its test.
     */
    @After
    fun stop() = host.stop()

    /** Serves a start scene 500 whose root holds [children] (JSON box list) and starts the app on it. */
    private fun startOn(children: String, variables: String = "{}") = host.startOn(children, variables, "go")

    /**
     * The box id is "500-b" plus the label, and the inner text shows the label itself, which is
     * how tap finds the button. The action is spliced in raw as a JSON array. Tests place extra
     * buttons at top 360 and 420 so they sit below the default 300.
     */
    private fun button(label: String, action: String, top: Int = 300) =
        """{"type":"box","name":"b$label","boxId":"500-b$label","left":0,"top":$top,"width":200,"height":48,
        "pressable":true,"pressHandler":$action,"children":[{"type":"text","name":"l$label","boxId":"500-l$label",
        "left":0,"top":0,"width":200,"height":48,"text":"$label"}]}"""

    /**
     * Values are spliced in unescaped, so they must not contain double quotes; a text such as
     * "^scene.vars.greeting" is a binding, not literal text.
     */
    private fun text(name: String, text: String, top: Int = 0) =
        """{"type":"text","name":"$name","boxId":"500-$name","left":0,"top":$top,"width":200,"height":40,"text":"$text"}"""

    /**
     * The !! makes a missing label throw at once rather than fail an assertion.
     */
    private fun tap(label: String) = host.tap(host.viewWithText(label)!!)

    /**
     * Only the most recent dialog counts, and no dialog at all reads as not showing.
     */
    private fun dialogShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    @Test
    fun showMessageShowsAToastWithATimeoutADialogWithoutAndNothingForEmptyText() {
        startOn(button("go", """["show_message","Saved","2"]""") + "," +
            button("ask", """["show_error_message","Failed","0","Got it"]""", 360) + "," +
            button("empty", """["show_message","","2"]""", 420))
        tap("go")
        assertTrue(host.waitFor { ShadowToast.getTextOfLatestToast() == "Saved" })
        // The count is taken after the first toast, so the later comparison isolates whatever the
        // empty-text tap does.
        val toasts = ShadowToast.shownToastCount()

        tap("empty")
        // The condition is never true, so this acts as a fixed one-second wait that gives a
        // wrongly shown toast or dialog time to appear.
        host.waitFor(1000) { false }
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertFalse(dialogShowing())

        tap("ask")
        assertTrue(host.waitFor { dialogShowing() })
        // The message is read through the framework's android.R.id.message view, and the button
        // text through the positive button.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Failed", dialog.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString())
        assertEquals("Got it", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun showSpinnerShowsTheOverlayWithItsMessage() {
        startOn(button("go", """["show_spinner","Loading offers"]"""))
        tap("go")
        assertTrue(host.waitFor { "Loading offers" in host.visibleTexts() })
    }

    @Test
    fun setVariableUpdatesTheTextsBoundToSceneAndEnvironmentVariables() {
        // The variables JSON declares defaults; "mode" has scope env, so it is reached through
        // ^env.vars, while the other two use ^scene.vars.
        startOn(text("s", "^scene.vars.greeting", 100) + "," + text("e", "^env.vars.mode", 150) + "," +
            button("go", """["set_variable","scene","greeting","Hello"]""") + "," +
            button("env", """["set_variable","environment","mode","night"]""", 360) + "," +
            button("plain", """["set_variable","scene","deco","none"]""", 420) + "," +
            """{"type":"text","name":"d","left":0,"top":200,"width":200,"height":40,"text":"Lined","textDecoration":"^scene.vars.deco"}""",
            variables = """{"greeting":{"type":"string","defaultValue":"Hi"},"mode":{"scope":"env","type":"string","defaultValue":"day"},
                "deco":{"type":"string","defaultValue":"underline"}}""")
        // Checked without waitFor, so the default values must already be on screen when startOn
        // returns.
        assertTrue("Hi" in host.visibleTexts() && "day" in host.visibleTexts())
        tap("go")
        assertTrue(host.waitFor { "Hello" in host.visibleTexts() })
        tap("env")
        assertTrue(host.waitFor { "night" in host.visibleTexts() })
        // a text decoration bound to a variable: from underline to none takes the line away
        val lined = host.viewWithText("Lined") as android.widget.TextView
        // The infix `and` binds tighter than `!=`, so this tests the underline bit of paintFlags.
        assertTrue(lined.paintFlags and android.graphics.Paint.UNDERLINE_TEXT_FLAG != 0)
        tap("plain")
        assertTrue(host.waitFor { lined.paintFlags and android.graphics.Paint.UNDERLINE_TEXT_FLAG == 0 })
    }

    @Test
    fun refreshVariableAppliesTheNewValueMarkContentReadIsSentAndRefreshSceneFetchesTheSceneAgain() {
        // The server has to supply "Hello" on its first fetch, because the "greeting" variable
        // declares no default value.
        host.content.resolve("variables.json").toFile().writeText("""{"greeting":"Hello"}""")
        startOn(text("s", "^scene.vars.greeting", 100) + "," +
            button("go", """["refresh_variable","greeting"]""") + "," +
            button("read", """["mark_content_read","false","7"]""", 360) + "," +
            button("stale", """["refresh_scene","500","1"]""", 420),
            variables = """{"greeting":{"source":"server","scope":"scene","type":"string"}}""")
        assertTrue(host.waitFor { "Hello" in host.visibleTexts() })

        host.server.setVariable("greeting", "Hello again")
        tap("go")
        assertTrue(host.waitFor { "Hello again" in host.visibleTexts() })
        // The last variables request must name "greeting" in its "variables" field.
        assertTrue("greeting" in host.server.requests().last { it.path == "/v2/variables" }.fields["variables"]!!)

        tap("read")
        // The arguments arrive at the server as strings, so the check looks for "7" and "false" in
        // quotes.
        assertTrue(host.waitFor { host.server.log().any { it.startsWith("mark_content_read") && "\"contentId\":\"7\"" in it && "\"read\":\"false\"" in it } })

        // the scene's ttl is a day: only the invalidated template is fetched again on the scene timer's next pass
        val scene = host.content.resolve("scenes/500.json").toFile()
        // The string "read" is the label of the read button. After this edit, "reloaded" appears
        // only if the scene template is really fetched again.
        scene.writeText(scene.readText().replace("\"text\":\"read\"", "\"text\":\"reloaded\""))
        tap("stale")
        // Each poll advances the main looper's clock by a second so the scene timer gets to run.
        assertTrue(host.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); "reloaded" in host.visibleTexts() })
    }

    @Test
    fun theFirstVariablesRequestCarriesTheStartupVariableAndItsValueIsShown() {
        val startup = host.content.resolve("startup.json").toFile()
        // The startup list of variables is replaced so that only guest_tier is requested at
        // launch.
        startup.writeText(startup.readText().replace("welcome_name:string,visits:number", "guest_tier:string"))
        host.content.resolve("variables.json").toFile().writeText("""{"guest_tier":"Gold"}""")
        startOn(text("t", "^scene.vars.guest_tier", 100) + "," + text("go", "go", 150),
            variables = """{"guest_tier":{"source":"server","type":"string"}}""")
        assertTrue(host.waitFor { "Gold" in host.visibleTexts() })
        // The very first variables request, not a later refresh, must already carry the name.
        assertTrue("guest_tier" in host.server.requests().first { it.path == "/v2/variables" }.fields["variables"]!!)
    }

    @Test
    fun logoutShowsItsToastAndGoesToTheLoginSceneAndA403AnswerLogsOutInPlace() {
        startOn(button("go", """["refresh_variable","greeting"]""") + "," +
            button("out", """["logout","101","","fade","Signed out"]""", 360),
            variables = """{"greeting":{"source":"server","scope":"scene","type":"string"}}""")
        // Makes the next variables request, the one the "go" tap triggers, answer 403.
        host.server.failNext("/v2/variables", 403)
        val toasts = ShadowToast.shownToastCount()
        tap("go")
        // the logout is reported with the refused address; with no login scene it stays and turns notifications off
        val logout = { json: String -> "\"event\":\"logout\"" in json && "403: http:" in json }
        val events = host.container.report.events
        // The event may still sit in the local report list or may already have reached the server
        // log. The list is read under its own lock.
        assertTrue(host.waitFor { synchronized(events) { events.any { logout(it.json) } } || host.server.log().any(logout) })
        assertTrue(host.waitFor { !host.container.settingsStore.isNotificationsEnabled })
        // Unlike the logout action, the 403 logout shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertTrue("go" in host.visibleTexts())

        tap("out")
        // The logout button's target scene is expected to show "This is the second scene".
        assertTrue(host.waitFor { ShadowToast.getTextOfLatestToast() == "Signed out" && "This is the second scene" in host.visibleTexts() })
        // The explicit logout leaves notifications on, even though the 403 logout turned them off.
        assertTrue(host.container.settingsStore.isNotificationsEnabled)
    }

    @Test
    fun setLayerPropertyAnimateAndExpandoChangeTheBox() {
        // Each action addresses the text box by its name through ^scene.rootBox.t.
        startOn(text("t", "Before", 100) + "," +
            button("go", """["set_layer_property","^scene.rootBox.t","text","After"]""") + "," +
            button("move", """["animate","^scene.rootBox.t","left","0","120","100","linear"]""", 360) + "," +
            button("fold", """["expando","vertical","close","^scene.rootBox.t"]""", 420))
        tap("go")
        assertTrue(host.waitFor { "After" in host.visibleTexts() })
        val view = host.viewWithText("After")!!
        val start = view.left
        tap("move")
        // The animate arguments are not checked in detail; the test only requires that the view's
        // left edge changes.
        assertTrue(host.waitFor { view.left != start })
        tap("fold")
        // A closed fold passes whether the view is hidden or collapsed to zero height.
        assertTrue(host.waitFor { !view.isShown || view.height == 0 })
    }

    @Test
    fun selectItemWritesTheChosenLabelAndValueAndCancelWritesNothing() {
        // "Red" is a plain item, and ["Green","g"] pairs a label with a value. The label goes to
        // "choice" and the value to "code".
        startOn(text("choice", "Red", 100) + "," + text("code", "none", 150) + "," +
            button("go", """["select_item",["Red",["Green","g"]],"^scene.rootBox.choice","text","^scene.rootBox.choice","text","^scene.rootBox.code","text"]"""))
        tap("go")
        assertTrue(host.waitFor { dialogShowing() })
        var dialog = ShadowDialog.getLatestDialog() as ListPickerDialog
        dialog.findViewById<Button>(R.id.jgo_dialog_spinner_cancel).performClick()
        host.waitFor(500) { false }
        // After Cancel, both boxes keep their starting texts.
        assertTrue("Red" in host.visibleTexts() && "none" in host.visibleTexts())

        tap("go")
        assertTrue(host.waitFor { dialogShowing() })
        dialog = ShadowDialog.getLatestDialog() as ListPickerDialog
        // The spinner opens on the first item, which matches the current "Red".
        assertEquals(0, dialog.findViewById<Spinner>(R.id.jgo_dialog_spinner).selectedItemPosition)
        dialog.findViewById<Spinner>(R.id.jgo_dialog_spinner).setSelection(1)
        dialog.findViewById<Button>(R.id.jgo_dialog_spinner_ok).performClick()
        assertTrue(host.waitFor { "Green" in host.visibleTexts() && "g" in host.visibleTexts() })
    }

    @Test
    fun pickDateWritesTheDateTimeAndDateTimeInTheAskedFormatAndCancelWritesNothing() {
        startOn(text("d", "01/02/2026", 100) + "," +
            button("go", """["pick_date","date","^scene.rootBox.d","text","m/d/Y","^scene.rootBox.d","text","Y-m-d"]""") + "," +
            button("time", """["pick_date","time","^scene.rootBox.d","text","","^scene.rootBox.d","text",""]""", 360) + "," +
            button("both", """["pick_date","datetime","^scene.rootBox.d","text","","^scene.rootBox.d","text","d.m.Y"]""", 420))
        tap("go")
        assertTrue(host.waitFor { dialogShowing() })
        var date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // "01/02/2026" is read with m/d/Y as January 2, so the picker opens on day 2.
        assertEquals(2, date.datePicker.dayOfMonth)
        date.cancel()
        host.waitFor(500) { false }
        assertTrue("01/02/2026" in host.visibleTexts())

        tap("go")
        assertTrue(host.waitFor { dialogShowing() })
        date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so month 6 is July, which is written as "2026-07-04"
        // in the Y-m-d format.
        date.updateDate(2026, 6, 4)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.waitFor { "2026-07-04" in host.visibleTexts() })

        tap("time")
        assertTrue(host.waitFor { ShadowDialog.getLatestDialog() is TimePickerDialog && dialogShowing() })
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(9, 5)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // With empty formats, the chosen 9:05 is expected to show as "09:05".
        assertTrue(host.waitFor { "09:05" in host.visibleTexts() })

        tap("both")
        assertTrue(host.waitFor { ShadowDialog.getLatestDialog() is DateTimePickerDialog && dialogShowing() })
        val both = ShadowDialog.getLatestDialog() as DateTimePickerDialog
        // Month 11 is December, so the d.m.Y output becomes "24.12.2027".
        both.findViewById<android.widget.DatePicker>(R.id.jgo_date_picker).updateDate(2027, 11, 24)
        both.findViewById<android.view.View>(R.id.jgo_datetime_dialog_ok_btn).performClick()
        assertTrue(host.waitFor { "24.12.2027" in host.visibleTexts() })
    }

    @Test
    fun backOnTheListOrDateTimePickerLetsTheNextActionRun() {
        startOn(text("d", "Red", 100) + "," +
            button("go", """["select_item",["Red","Green"],"^scene.rootBox.d","text","^scene.rootBox.d","text","^scene.rootBox.d","text"]""") + "," +
            button("both", """["pick_date","datetime","^scene.rootBox.d","text","","^scene.rootBox.d","text","d.m.Y"]""", 360))
        tap("go")
        assertTrue(host.waitFor { dialogShowing() })
        // Back dismisses each picker. The next tap must still open a picker, so a back press must
        // not block the actions that follow.
        ShadowDialog.getLatestDialog().onBackPressed()
        tap("both")
        assertTrue(host.waitFor { ShadowDialog.getLatestDialog() is DateTimePickerDialog && dialogShowing() })
        ShadowDialog.getLatestDialog().onBackPressed()
        tap("go")
        assertTrue(host.waitFor { ShadowDialog.getLatestDialog() is ListPickerDialog && dialogShowing() })
    }
}
