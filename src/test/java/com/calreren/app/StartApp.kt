/*
 * Starts the whole app through AppHost, waits until the start scene is up, and prints what it
 * shows. The output depends on Robolectric's graphics mode. With native graphics, the window's
 * decor view is drawn into a bitmap and saved as a PNG. Otherwise the visible part of the view
 * tree is printed with ids, bounds and texts. In both cases it then lists the server paths
 * requested. The host is stopped in the finally block, so a failed wait still releases it.
 */
package com.calreren.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * README's start command (build-tools/start.sh) runs this: the app started as a user starts it, against the
 * content server stand-in on the sample content, until the start scene shows. It prints the screen's visible
 * texts and saves a PNG of the screen (target/start-scene.png) where Robolectric's native graphics mode
 * runs (x86_64); elsewhere it prints the view tree instead.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val host = AppHost().start()
        try {
            // Both conditions are needed because a scene can already be current while the splash
            // still covers it, and then the printout would show the splash. The 30 s limit has to
            // cover the startup and first scene requests.
            assertTrue(host.waitFor(30_000) {
                host.container.sceneNavigator.currentScene != null && !host.container.loadingManager.isSplashShowing
            })
            println("start scene ${host.container.sceneNavigator.currentScene?.templateId}, visible texts:")
            host.visibleTexts().forEach { println("  $it") }
            val screen = host.activity.window.decorView
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
                val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
                // Drawing the decor view onto a Canvas backed by the bitmap renders the laid-out
                // window at its current size.
                screen.draw(Canvas(bitmap))
                val png = File("target/start-scene.png").absoluteFile
                // PNG is lossless, so the quality 100 has no effect. use closes the stream even if
                // compress throws.
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screen saved to $png")
            } else {
                println("view tree (no native graphics on this machine):")
                printTree(screen, 1)
            }
            println("server requests: " + host.paths())
        } finally {
            host.stop()
        }
    }

    /**
     * Prints one line per visible view, indented two spaces per level, then recurses into
     * children. A view that is not VISIBLE is skipped together with its whole subtree.
     */
    private fun printTree(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids that have no resource entry, such as generated ids,
        // so runCatching turns those into no id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") +
            " [${view.left},${view.top} ${view.width}x${view.height}]" + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), depth + 1)
    }
}
