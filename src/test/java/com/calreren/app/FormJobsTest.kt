/*
 * Builds start scene 500 from form fields and submit buttons, all in form f1, and starts the app
 * on it. It checks validation, posts to /v2/submit, the onSuccess, onFailure and onError handlers,
 * a submit that requires a PIN, and logout. Text is typed into FormEditText views found by walking
 * the window's view tree, and submissions are read back from the host server's recorded requests.
 * A successful submit stores a session key that later submits send and that logout removes.
 */
package com.calreren.app

import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.ui.view.FormEditText
import org.json.simple.JSONValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FormJobsTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    /** Serves a start scene 500 whose root holds [children] (JSON box list) and starts the app on it. */
    private fun startOn(children: String, variables: String = "{}") = host.startOn(children, variables, "go")

    /**
     * Each field gets box id 500-<id> at the given top, with id as its formFieldId. extra is raw
     * JSON placed after formFieldId and must start with a comma.
     */
    private fun field(type: String, id: String, top: Int, extra: String = "") =
        """{"type":"$type","name":"$id","boxId":"500-$id","left":0,"top":$top,"width":200,"height":40,
        "formId":"f1","formFieldId":"$id"$extra}"""

    /**
     * Builds a submit button whose formFieldId is its label and whose defaultValue "sent" is
     * posted with the fields. Its child text holds the label so viewWithText can find the button.
     */
    private fun submit(extra: String, label: String = "go", top: Int = 300) =
        """{"type":"submitButton","name":"$label","boxId":"500-$label","left":0,"top":$top,"width":200,"height":48,
        "formId":"f1","formFieldId":"$label","defaultValue":"sent","pressable":true,"pressHandler":["submit_form"]$extra,
        "children":[{"type":"text","name":"l$label","boxId":"500-l$label","left":0,"top":0,"width":200,"height":48,"text":"$label"}]}"""

    /**
     * Only FormEditText views, in depth-first order of the view tree.
     */
    private fun editTexts() = editTextsOf(host.activity.window.decorView).filterIsInstance<FormEditText>()

    private fun editTextsOf(root: View): List<EditText> =
        if (root is EditText) listOf(root)
        else if (root is ViewGroup) (0 until root.childCount).flatMap { editTextsOf(root.getChildAt(it)) }
        else emptyList()

    private fun dialogShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    /**
     * Submissions recorded so far, oldest first.
     */
    private fun submits() = host.server.requests().filter { it.path == "/v2/submit" }

    /**
     * Accepts 3 to 8 lowercase letters.
     */
    private val nameField = field("textfield", "name", 0, ""","validators":"minLength:3,maxLength:8,allowedChars:a-z"""")

    @Test
    fun validFormPostsItsFieldsAppliesTheVarsStoresTheSessionKeyAndRunsOnSuccess() {
        startOn(nameField + "," + field("textarea", "note", 50) + "," +
            field("hiddenField", "kind", 100, ""","defaultValue":"member"""") + "," +
            """{"type":"text","name":"shown","boxId":"500-shown","left":0,"top":150,"width":200,"height":40,"text":"^scene.vars.name"}""" + "," +
            submit(""","onSuccess":["show_message","Welcome","2"]""") + "," +
            submit(""","requirePIN":true""", "pin", 360) + "," +
            """{"type":"box","name":"send","boxId":"500-send","left":0,"top":420,"width":200,"height":48,"pressable":true,
            "pressHandler":["trigger_submit","^scene.rootBox.pin"],"children":[{"type":"text","name":"lsend","boxId":"500-lsend",
            "left":0,"top":0,"width":200,"height":48,"text":"send"}]}""",
            variables = """{"name":{"source":"server","scope":"scene","type":"string"}}""")
        // Takes the first two edit texts, name and then note.
        val (name, note) = editTexts()
        name.setText("ab")
        // "ab" is one short of minLength 3, so an error drawable appears at the end slot (index
        // 2). "abc" clears it.
        assertNotNull(name.compoundDrawables[2])
        name.setText("abc")
        assertNull(name.compoundDrawables[2])
        // a textarea wraps over lines, a textfield stays on one
        note.setText("Hello\nthere")
        assertEquals(2, note.lineCount)
        assertEquals(1, name.maxLines)

        host.tap(host.viewWithText("go")!!)
        assertTrue(host.waitFor { ShadowToast.getTextOfLatestToast() == "Welcome" })
        val sent = submits().single()
        assertEquals("f1", sent.fields["id"])
        // The fields JSON holds every field, including the hidden default and the pressed button's
        // own value "sent". The PIN button's value is not included.
        assertEquals(mapOf("name" to "abc", "note" to "Hello\nthere", "kind" to "member", "go" to "sent"),
            JSONValue.parse(sent.fields["fields"]))
        // the answer's vars reach the text bound to the scene variable (the field itself shows "abc" too)
        assertTrue(host.waitFor { host.visibleTexts().count { it == "abc" } == 2 })
        // The success answer gives a session key, which is stored and read back through
        // getPostalCode.
        val sessionKey = SettingsStore.getInstance().getPostalCode()
        assertTrue(!sessionKey.isNullOrEmpty())

        host.tap(host.viewWithText("send")!!)
        // The send box triggers the PIN button's submit. Since that button requires a PIN, a
        // dialog asks for it first.
        assertTrue(host.waitFor { ShadowDialog.getLatestDialog() is android.app.AlertDialog && dialogShowing() })
        val pin = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        editTextsOf(pin.window!!.decorView).single().setText("4321")
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.waitFor { submits().size == 2 })
        assertEquals("4321", submits()[1].fields["PIN"])
        // The second submit sends the PIN and the session key stored by the first one.
        assertEquals(sessionKey, submits()[1].fields["session_key"])
        assertTrue("\"pin\":\"sent\"" in submits()[1].fields["fields"]!!)
    }

    @Test
    fun aFieldsOwnMinLengthRefusesShortInputAndAnEmailFieldGetsATextKeyboard() {
        startOn(field("textfield", "mail", 0, ""","minLength":3,"keyboard":"email"""") + "," + submit(""))
        val mail = editTexts().single()
        // The email keyboard gives the text class with the email variation. Only the class and
        // variation bits are compared.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            mail.inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION))
        mail.setText("ab")
        host.tap(host.viewWithText("go")!!)
        host.waitFor(500) { false }
        // The field's own minLength of 3 refuses "ab", so nothing is sent.
        assertTrue(submits().isEmpty())
    }

    @Test
    fun tooShortFieldSendsNothingAndRunsOnFailureAndARefusalRunsOnErrorWithTheServerError() {
        startOn(nameField + "," +
            submit(""","onFailure":["show_message","Check the form","2"],"onError":["show_message","","2"]"""))
        val name = editTexts().single()
        name.setText("ab")
        host.tap(host.viewWithText("go")!!)
        assertTrue(host.waitFor { ShadowToast.getTextOfLatestToast() == "Check the form" })
        host.waitFor(500) { false }
        assertTrue(submits().isEmpty())

        name.setText("abc")
        // The next submit is answered with status 200 and the text "Name taken". The request is
        // still recorded.
        host.server.failNext("/v2/submit", 200, "Name taken")
        host.tap(host.viewWithText("go")!!)
        assertTrue(host.waitFor { ShadowToast.getTextOfLatestToast() == "Name taken" })
        assertEquals(1, submits().size)
    }

    @Test
    fun logoutEndsTheSessionSoTheNextRequestCarriesNoSessionKey() {
        startOn(submit("") + "," +
            """{"type":"box","name":"out","boxId":"500-out","left":0,"top":360,"width":200,"height":48,"pressable":true,
            "pressHandler":["logout","-1"],"children":[{"type":"text","name":"lout","boxId":"500-lout",
            "left":0,"top":0,"width":200,"height":48,"text":"out"}]}""")
        host.tap(host.viewWithText("go")!!)
        // The first submit stores a session key.
        assertTrue(host.waitFor { !SettingsStore.getInstance().getPostalCode().isNullOrEmpty() })
        host.tap(host.viewWithText("out")!!)
        host.tap(host.viewWithText("go")!!)
        assertTrue(host.waitFor { submits().size == 2 })
        // After logout, the second submit carries no session_key field.
        assertNull(submits()[1].fields["session_key"])
    }
}
