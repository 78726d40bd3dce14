/*
 * A text view that applies a text box's alignment, decoration and small-caps variant. It draws an
 * overline itself, since paint flags offer only underline and strike-through. applyTextBox hands
 * the work to a TextUpdateTask run on the UI thread. overlinePaint is the state shared by
 * applyTextDecoration, onDraw and setTextColor.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.Gravity
import com.calreren.sdk.box.TextBox
import com.calreren.sdk.box.params.JGOFontParams
import com.calreren.sdk.box.params.JGOTextUtils
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.util.StringUtils

/***
 * A text view with some extra styling options;
 * [applyTextBox] applies the styling specified in a TextBox on the UI thread.
 */
internal class StyledTextView(context: Context) : androidx.appcompat.widget.AppCompatTextView(context) {
    private var overlinePaint: Paint? = null

    fun applyTextBox(textBox: TextBox) {
        AppDelegate.instance.runOnUiThreadOrPost(TextUpdateTask(this, textBox)::run)
    }

    /**
     * Alignments other than center, right and left leave the current gravity unchanged.
     */
    internal fun applyTextAlign(box: TextBox) {
        when (box.getAlignment()) {
            JGOTextUtils.TextAlign.CENTER -> gravity = Gravity.CENTER_HORIZONTAL
            JGOTextUtils.TextAlign.RIGHT -> gravity = Gravity.RIGHT
            JGOTextUtils.TextAlign.LEFT -> gravity = Gravity.LEFT
            else -> {
            }
        }
    }

    internal fun applyTextDecoration(textBox: TextBox) {
        // Empty text drops any overline but leaves the paint flags as they were.
        if (textBox.isTextEmpty()) {
            overlinePaint = null
            return
        }
        // An earlier overline, underline or line-through is cleared before the new decoration.
        overlinePaint = null
        paintFlags = paintFlags and (Paint.UNDERLINE_TEXT_FLAG or Paint.STRIKE_THRU_TEXT_FLAG).inv()
        when (textBox.getDecoration()) {
            JGOTextUtils.TextDecoration.UNDERLINE -> paintFlags = Paint.UNDERLINE_TEXT_FLAG
            JGOTextUtils.TextDecoration.LINE_THROUGH -> paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            // The overline takes the current text color and a 5 px stroke, and setTextColor keeps
            // that color in step later.
            JGOTextUtils.TextDecoration.OVERLINE -> {
                val overlinePaint = Paint()
                overlinePaint.isAntiAlias = true
                overlinePaint.color = currentTextColor
                overlinePaint.strokeWidth = 5f
                overlinePaint.style = Paint.Style.STROKE
                this.overlinePaint = overlinePaint
            }
            else -> {
            }
        }
    }

    /**
     * Small caps rewrite the displayed text itself, so this works on whatever text is already set.
     * On an exception the error is reported and the text is kept.
     */
    internal fun applyFontVariant(textBox: TextBox) {
        if (textBox.isTextEmpty()) {
            return
        }
        when (textBox.textFontParams.getFontVariant()) {
            JGOFontParams.FontVariant.FONT_VARIANT_SMALLCAPS -> try {
                text = StringUtils.createSmallCaps(text.toString())
            } catch (error: Exception) {
                reportError(error)
            }
            else -> {
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val overlinePaint = overlinePaint
        if (overlinePaint != null) {
            // we have drawn the text, adjust to draw an extra line
            val width = paint.measureText(text.toString())
            canvas.drawLine(
                totalPaddingLeft.toFloat(),
                (totalPaddingTop + 2).toFloat(),
                totalPaddingLeft + width,
                (totalPaddingTop + 2).toFloat(),
                overlinePaint,
            )
        }
    }

    /**
     * Keeps an existing overline the same color as the text.
     */
    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        overlinePaint?.let { it.color = color }
    }
}
