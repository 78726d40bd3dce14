package com.calreren.sdk.ui.view

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import com.calreren.app.AppHost
import com.calreren.sdk.infra.Dimens
import com.calreren.stubs.content.BugsnagCollector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

/** A scene of every box type the view factories draw, and a slide from it to another scene. */
@RunWith(RobolectricTestRunner::class)
class ScreenRulesTest {
    private val host = AppHost()

    private val boxes = """
        {"id":"500","ttl":86400,"orientation":"portrait","variables":{},
         "root_box":{"type":"box","name":"root","boxId":"500-root","left":0,"top":0,"width":"100%","height":"100%","children":[
          {"type":"text","name":"title","boxId":"500-title","left":10,"top":10,"width":200,"height":30,"text":"All the boxes"},
          {"type":"image","name":"logo","boxId":"500-logo","left":10,"top":50,"width":64,"height":48,"imgSrc":"/images/logo.png"},
          {"type":"gradient","name":"fade","boxId":"500-fade","left":80,"top":50,"width":120,"height":40,
           "startColor":"#ff0000","endColor":"#0000ff","angle":"right"},
          {"type":"annulus","name":"ring","boxId":"500-ring","left":210,"top":50,"width":50,"height":50,
           "arc":270,"radius":20,"thickness":5,"color":"#00aa00"},
          {"type":"replicator","name":"list","boxId":"500-list","left":10,"top":110,"width":200,"height":70,
           "replicationData":["Item A","Item B"],"replicationTemplate":"^row","children":[
            {"type":"text","name":"row","boxId":"500-row","left":0,"top":0,"width":200,"height":30,"text":"^replicantData"}]},
          {"type":"include","name":"part","boxId":"500-part","left":10,"top":190,"width":200,"height":40,"include":"501"},
          {"type":"webview","name":"web","boxId":"500-web","left":10,"top":240,"width":200,"height":60,"includeUrl":"/page.html"},
          {"type":"textfield","name":"field","boxId":"500-field","left":10,"top":310,"width":200,"height":40,
           "placeholder":"Your name","formId":"f","formFieldId":"name"},
          {"type":"box","name":"go","boxId":"500-go","left":10,"top":360,"width":100,"height":40,"pressable":true,
           "pressHandler":["replace_root_scene","501","","slide_left"],"children":[
            {"type":"text","name":"goLabel","boxId":"500-go-label","left":0,"top":0,"width":100,"height":40,"text":"Slide"}]}
         ]}}
    """

    private val part = """
        {"id":"501","ttl":86400,"orientation":"portrait","variables":{},
         "root_box":{"type":"box","name":"partRoot","boxId":"501-root","left":0,"top":0,"width":"100%","height":"100%","children":[
          {"type":"text","name":"partText","boxId":"501-text","left":0,"top":0,"width":200,"height":40,"text":"Included part"}]}}
    """

    @After
    fun stop() = host.stop()

    /** Other runs on this machine may hold the error collector's fixed port a while: start once it is free. */
    private fun startHost() {
        var tries = 0
        while (!collectorPortFree() && tries++ < 300) Thread.sleep(200)
        host.start()
    }

    private fun collectorPortFree(): Boolean = try {
        ServerSocket().use { it.reuseAddress = true; it.bind(InetSocketAddress("127.0.0.1", BugsnagCollector.PORT)) }
        true
    } catch (e: IOException) {
        false
    }

    private fun startOnBoxes() {
        Files.writeString(host.content.resolve("scenes/500.json"), boxes)
        Files.writeString(host.content.resolve("scenes/501.json"), part)
        val startup = host.content.resolve("startup.json")
        Files.writeString(startup, Files.readString(startup).replace("\"100\"", "\"500\""))
        startHost()
        assertTrue(host.waitFor { "All the boxes" in host.visibleTexts() && "Included part" in host.visibleTexts() })
    }

    private fun view(boxId: String): View = host.container.sceneNavigator.currentScene!!.boxesById[boxId]!!.view!!

    private fun assertSize(view: View, width: Int, height: Int) {
        assertEquals(Dimens.dpToPx(width), view.layoutParams.width)
        assertEquals(Dimens.dpToPx(height), view.layoutParams.height)
    }

    @Test
    fun eachBoxTypeShowsItsViewWithTheScenesTextsAndSizes() {
        startOnBoxes()

        val texts = host.visibleTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf("All the boxes", "Item A", "Item B", "Included part", "Slide")))
        assertSize(view("500-title"), 200, 30)

        assertTrue(view("500-logo") is ImageBoxView)
        assertSize(view("500-logo"), 64, 48)
        assertTrue(host.waitFor { "/images/logo.png" in host.paths() })

        val gradient = view("500-fade")
        assertTrue(gradient.background is GradientDrawable)
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, (gradient.background as GradientDrawable).orientation)
        assertSize(gradient, 120, 40)

        assertTrue(view("500-ring") is AnnulusView)
        assertSize(view("500-ring"), 50, 50)

        val web = view("500-web") as JGOWebView
        assertSize(web, 200, 60)
        assertTrue(host.waitFor { shadowOf(web).lastLoadedUrl?.startsWith("http://127.0.0.1:") == true })
        assertTrue(shadowOf(web).lastLoadedUrl!!.contains("/page.html"))

        val field = view("500-field") as FormEditText
        assertEquals("Your name", field.hint.toString())
        assertSize(field, 200, 40)
    }

    @Test
    fun aSlideTransitionRunsToItsEnd() {
        startOnBoxes()
        val from = view("500-root")

        host.tap(host.viewWithText("Slide")!!)
        assertTrue(host.waitFor { host.container.sceneNavigator.currentScene?.templateId == "501" })
        // The incoming scene's frame is the view that slides in.
        val to = generateSequence(host.container.sceneNavigator.currentScene!!.rootBox.view) { it.parent as? View }
            .first { it.animation != null }
        val slide = to.animation
        // Robolectric draws no frames, so the host steps the incoming view's animation: a first frame, then one past its end.
        val now = AnimationUtils.currentAnimationTimeMillis()
        slide.getTransformation(now, Transformation())
        slide.getTransformation(now + slide.startOffset + slide.duration + 1, Transformation())

        assertTrue(host.waitFor { !host.container.sdkState.isSceneChangePending })
        assertFalse(from.isShown)
        assertEquals(View.VISIBLE, to.visibility)
        assertEquals(listOf("Included part"), host.visibleTexts())
    }
}
