/*
 * Draws a horizontal loading bar: a full-width background rectangle with a progress rectangle
 * drawn over it from the left edge. configure sets the size and colors, and each change to
 * loadProgress triggers a redraw. Until configure is called, width and height are zero and nothing
 * visible is drawn.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

class SplashLoaderView(context: Context) : View(context) {
    private var offsetX = 0
    private var offsetY = 0
    private var width = 0
    private var height = 0
    private var backgroundColor = 0
    private var barColor = 0

    /**
     * Expected range is 0 to 1; the value is used as given in onDraw.
     */
    var loadProgress: Float = 0f
        set(loadProgress) {
            field = loadProgress
            invalidate()
        }

    private val paint = Paint()

    /**
     * Offsets are reset to zero, so the bar always starts at the view's top-left corner.
     */
    fun configure(width: Int, height: Int, splashLoaderBar: String, splashLoaderBackground: String) {
        parseBarColors(splashLoaderBar, splashLoaderBackground)

        this.offsetX = 0
        this.offsetY = 0
        this.width = width
        this.height = height
    }

    /**
     * The order matters: the background is painted first so the progress bar covers it.
     */
    override fun onDraw(canvas: Canvas) {
        // draw the background
        drawBar(paint, canvas, backgroundColor, offsetX, offsetY, width, height)

        // toInt truncates: width 300 and progress 0.333 give 99.9, which becomes a bar 99 wide.
        val barWidth = (width * loadProgress).toInt()

        // draw the loader
        drawBar(paint, canvas, barColor, offsetX, offsetY, barWidth, height)
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unparsable string, which this catch
     * handles by falling back to a fixed color for each part.
     */
    private fun parseBarColors(splashLoaderBar: String, splashLoaderBackground: String) {
        try {
            barColor = Color.parseColor(splashLoaderBar)
        } catch (e: RuntimeException) {
            barColor = Color.parseColor("#0067c0")
        }

        try {
            backgroundColor = Color.parseColor(splashLoaderBackground)
        } catch (e: RuntimeException) {
            backgroundColor = Color.parseColor("#939393")
        }
    }

    protected fun drawBar(paint: Paint, canvas: Canvas, color: Int, x: Int, y: Int, w: Int, h: Int) {
        // Forces full alpha so the bar is always opaque, for example 0x80123456 becomes
        // 0xFF123456.
        val opaqueColor = color or 0xFF000000.toInt()
        paint.color = opaqueColor
        canvas.drawRect(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat(), paint)
    }

    companion object {
        private const val DEFAULT_ALPHA = 125
    }
}
