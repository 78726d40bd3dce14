/*
 * Builds scene 500 from an inline JSON template with the container's box environment and checks
 * the box tree, attribute expressions and error reporting. Strings starting with ^ are
 * expressions. ExpressionParser evaluates them against a ParseContext. Pushing a box and an
 * attribute key onto the context lets an expression use that box's own attributes as bare names,
 * such as width and top. Each test builds a new scene through the scene navigator, so scene
 * variables start at their defaults.
 */
package com.calreren.sdk.box

import android.os.Looper
import android.widget.FrameLayout
import com.calreren.sdk.actiondata.ActionData
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.NavigationAction
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.infra.JGOErrors
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.parsers.ExpressionParser
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.ui.activity.BoxViewFactory
import com.calreren.sdk.util.subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Scene JSON into box trees, and the expressions their attributes hold. */
@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {
    private val container get() = ServiceContainer.container

    /**
     * count 4 makes the button's bgColor '#325b75' because 4 > 3. The objects a and b hold
     * different x values. The text of "broken", "^1 +", cannot be parsed.
     */
    private val scene = """
        {"id":"500","ttl":60,"orientation":"portrait",
         "variables":{"count":{"type":"number","defaultValue":4},"name":{"type":"string","defaultValue":"Ann"},
          "a":{"type":"object","defaultValue":{"x":1}},"b":{"type":"object","defaultValue":{"x":2}}},
         "root_box":{"type":"box","name":"root","boxId":"500-root","left":0,"top":0,"width":"100%","height":"100%",
          "bgColor":"#ffffff","children":[
           {"type":"text","name":"title","boxId":"500-title","left":10,"top":20,"width":200,"height":40,
            "text":"^this.concat('Hi ', scene.vars.name)"},
           {"type":"box","name":"button","boxId":"500-button","left":10,"top":80,"height":48,
            "width":120,"bgColor":"^scene.vars.count > 3 ? '#325b75' : '#000000'","pressable":true,
            "pressHandler":["replace_root_scene","501","","slide_left"],
            "children":[{"type":"text","name":"label","boxId":"500-label","left":0,"top":0,"width":"100%",
             "height":"100%","text":"Go"}]},
           {"type":"text","name":"broken","boxId":"500-broken","left":0,"top":0,"width":10,"height":10,"text":"^1 +"}
          ]}}
    """

    private fun buildScene(): SceneInstance {
        val template = JGOSceneTemplate(JsonParser.parseJsonObject(scene), "500", container.boxEnvironment)
        return container.sceneNavigator.createScene(template, null)
    }

    /**
     * Subscribe before building a scene so that errors raised while building are caught. Only
     * CONTENT severity is kept.
     */
    private fun contentErrors(): MutableList<JGOErrors.ReportedError> = mutableListOf<JGOErrors.ReportedError>().also { list ->
        container.errors.reportedErrors.subscribe { if (it.severity == JGOErrors.ReportedError.Severity.CONTENT) list.add(it) }
    }

    @Test
    fun aSceneJsonBuildsItsBoxTreeWithValuesChildrenAndHandlers() {
        val root = buildScene().rootBox

        assertEquals(listOf("title", "button", "broken"), root.children.map { it.name })
        val title = root.findChildByName("title") as TextBox
        assertEquals(JGOBoxType.TEXT, title.type)
        assertEquals("Hi Ann", title.getText(ParseContext.EMPTY))
        assertEquals(20, title.getAttrValue(JGONodeAttributeKey.BOX_BOUNDS_TOP, ParseContext.EMPTY))

        val button = root.findChildByName("button")!!
        assertEquals(120, button.getAttrValue(JGONodeAttributeKey.BOX_BOUNDS_WIDTH, ParseContext.EMPTY))
        assertEquals("#325b75", button.getAttrValue(JGONodeAttributeKey.BOX_BG_COLOR, ParseContext.EMPTY))
        assertEquals(listOf("label"), button.children.map { it.name })
        assertEquals("Go", (button.children[0] as TextBox).getText(ParseContext.EMPTY))
        assertTrue(button.isPressable)

        // The handler array becomes a NavigationAction, and "slide_left" maps to TT_SLIDE_LEFT.
        val action = ActionData.create(button, button.pressHandler, JGOCauseType.CT_UNKNOWN) as NavigationAction
        assertEquals(JGOActionType.AT_REPLACE_ROOT_SCENE, action.actionType)
        assertEquals(JGOTransition.TT_SLIDE_LEFT, action.transition)
    }

    @Test
    fun expressionsOfEachKindGiveTheirValues() {
        val title = buildScene().rootBox.findChildByName("title")!!
        val context = ParseContext.push(title, JGONodeAttributeKey.TEXTBOX_TEXT)
        fun eval(text: String) = ExpressionParser.evaluate(context, text, JGONodeAttributeValueType.NA_VT_OBJECT)

        // Multiplication binds first: 3 * 4 = 12, then + 2 gives 14. Exact results stay Int.
        assertEquals(14, eval("^2 + 3 * 4"))
        // Division that is not exact gives a Double: 7 / 2 = 3.5.
        assertEquals(3.5, eval("^7 / 2"))
        assertEquals(1.5, eval("^1 + 0.5"))
        // The remainder keeps the dividend's sign: (1 - 3) = -2, and -2 % 5 = -2.
        assertEquals(-2, eval("^(1 - 3) % 5"))
        assertEquals("n1", eval("^'n' + 1"))
        assertEquals(12, eval("^scene.vars.count * 3"))
        assertEquals(true, eval("^scene.vars.count >= 4 && scene.vars.name == 'Ann'"))
        assertEquals(true, eval("^!(1 > 2) || false"))
        // 0 counts as false, so the else branch gives 'no'.
        assertEquals("no", eval("^0 ? 'yes' : 'no'"))
        assertEquals("Hi Ann!", eval("^this.concat('Hi ', scene.vars.name, '!')"))
        // Math.max gives a Double even when its largest argument, 7, is written as an integer.
        assertEquals(7.0, eval("^Math.max(3, 2.5, 7)"))
        assertEquals(1.5, eval("^Math.min(4, 1.5)"))
        // width 200 plus top 20 of the title box gives 220.
        assertEquals(220, eval("^width + top"))
    }

    @Test
    fun moduloByZeroANegatedFloorABareEnvAndUnlikeObjectsEvaluate() {
        val title = buildScene().rootBox.findChildByName("title")!!
        val context = ParseContext.push(title, JGONodeAttributeKey.TEXTBOX_TEXT)
        fun eval(text: String) = ExpressionParser.evaluate(context, text, JGONodeAttributeValueType.NA_VT_OBJECT)

        // Modulo by zero gives NaN instead of throwing.
        assertEquals(Double.NaN, eval("^7 % 0"))
        // Math.floor(2.5) is 2, and negating it gives the Int -2.
        assertEquals(-2, eval("^-Math.floor(2.5)"))
        assertEquals(container.boxEnvironment, eval("^env"))
        // Two different objects compare unequal, and an object equals itself.
        assertEquals(false, eval("^scene.vars.a == scene.vars.b"))
        assertEquals(true, eval("^scene.vars.a == scene.vars.a"))
    }

    @Test
    fun resolvingAPercentageSizeAgainTellsTheBoxsViewItsNewSize() {
        val root = buildScene().rootBox
        val screenWidth = container.boxEnvironment.boxWidth
        // The root's "100%" width is resolved without blocking, so the test polls until it equals
        // the environment's boxWidth.
        assertTrue(waitUntil { root.bounds.width.storedValue == screenWidth })
        val frame = FrameLayout(RuntimeEnvironment.getApplication())
        val view = BoxViewFactory.createView(frame, root)!!.layoutView
        // The view's layout width is in pixels, so it is compared with the dp width converted by
        // Dimens.dpToPx.
        assertEquals(Dimens.dpToPx(screenWidth), view.layoutParams.width)

        // the screen narrows (a rotation or a split screen) and the root's "100%" is resolved again
        container.boxEnvironment.setVariableValue("width", 200)
        // Resolving again computes 100% of the new width 200. The view's layout params catch up
        // through the main looper, hence the wait.
        root.bounds.resolveDimensions()
        assertTrue(waitUntil { view.layoutParams.width == Dimens.dpToPx(200) })
    }

    /**
     * Polls for up to 5 s, idling the main looper on each pass. It returns the final check, so a
     * success on the last pass still counts.
     */
    private fun waitUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return done()
    }

    @Test
    fun aMalformedExpressionIsReportedAsAContentErrorAndGivesNoValue() {
        val errors = contentErrors()
        val broken = buildScene().rootBox.findChildByName("broken") as TextBox

        assertTrue(broken.isTextEmpty())
        // An unparsable expression evaluates to null.
        assertNull(ExpressionParser.evaluate(ParseContext.EMPTY, "^(1 +", JGONodeAttributeValueType.NA_VT_OBJECT))
        // The reported message quotes the expression without its ^, inside {{ }}.
        assertTrue(errors.any { it.throwable.message!!.startsWith("Couldn't parse {{ 1 + }}") })
        assertTrue(errors.any { it.throwable.message!!.startsWith("Couldn't parse {{ (1 + }}") })
    }
}
