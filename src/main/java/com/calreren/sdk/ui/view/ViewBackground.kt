/*
 * Paints a box's background onto a view, either as a flat color or, when any corner radius is
 * non-zero, as a rounded-rect ShapeDrawable filled with the box's color and given an alpha taken
 * from its opacity. refresh rebuilds that drawable from the box and installs it on the UI thread.
 * updateColor later recolors the drawable in place, or sets a flat color when none was built.
 * EditText views only ever get a flat color.
 */
package com.calreren.sdk.ui.view

import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.widget.EditText
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.util.ColorUtils.parseColorOrDefault
import com.calreren.sdk.util.NumberUtils
import com.calreren.sdk.util.ValueConverter

internal class ViewBackground(
    private val view: View,
    private val box: JGOBox
) {
    /**
     * Non-null only after applyBackground has built a rounded drawable; whether it is set decides
     * how updateColor recolors.
     */
    private var background: ShapeDrawable? = null

    fun updateColor() {
        // A color that cannot be parsed falls back to 0, which is fully transparent.
        val backgroundColor = parseColorOrDefault(box.resolveBgColor(), 0)
        val background = this.background

        if (background == null) {
            // No rounded corners, just set the backgroundColor directly
            view.setBackgroundColor(backgroundColor)
        } else {
            // Background structure exist, we have rounded corners, update the fill color
            val p = background.paint
            // Fill and antialiasing are set again before the color, so the recolored drawable is
            // drawn the way createBackground set it up.
            p.style = Paint.Style.FILL
            p.isAntiAlias = true
            p.color = backgroundColor
            // Makes the drawable redraw with the new paint color.
            background.invalidateSelf()
        }
    }

    fun refresh() {
        applyBackground()
        background?.invalidateSelf()
    }

    private fun applyBackground() {
        if (view is EditText) {
            // Edit texts only get a plain background color
            applyBackgroundColor()
        } else {
            // Rebuilt on every refresh, so the field goes back to null when all corner radii drop
            // to zero.
            background = createBackground(box)

            if (background != null) {
                // View changes are posted to the UI thread. The lambda reads the field again, so a
                // later refresh that cleared it skips the assignment.
                AppDelegate.instance.runOnUiThread {
                    if (background != null) {
                        view.background = background
                    }
                }
            } else {
                applyBackgroundColor()
            }
        }
    }

    private fun applyBackgroundColor() {
        val backgroundColor = parseColorOrDefault(box.getBgColorValue(), 0)

        AppDelegate.instance.runOnUiThread {
            view.setBackgroundColor(backgroundColor)
        }
    }

    private fun createBackground(box: JGOBox): ShapeDrawable? {
        // Each corner value is converted to a double, truncated to whole dp and then scaled to
        // pixels. For example, 4.7 becomes 4dp before conversion.
        val topLeftRadius = Dimens.dpToPx(ValueConverter.asDouble(box.scroll.topLeftCornerAttribute.value).toInt())
        val topRightRadius = Dimens.dpToPx(ValueConverter.asDouble(box.scroll.topRightCornerAttribute.value).toInt())
        val bottomLeftRadius = Dimens.dpToPx(ValueConverter.asDouble(box.scroll.bottomLeftCornerAttribute.value).toInt())
        val bottomRightRadius = Dimens.dpToPx(ValueConverter.asDouble(box.scroll.bottomRightCornerAttribute.value).toInt())

        val anyRadius: Boolean = topLeftRadius != 0 ||
            topRightRadius != 0 ||
            bottomLeftRadius != 0 ||
            bottomRightRadius != 0

        // RoundRectShape takes x and y radius pairs clockwise from top-left, so each corner is
        // listed twice to give circular corners.
        return if (anyRadius) {
            // Round the outer corners
            val outerRadii = floatArrayOf(
                topLeftRadius.toFloat(),
                topLeftRadius.toFloat(),
                topRightRadius.toFloat(),
                topRightRadius.toFloat(),
                bottomRightRadius.toFloat(),
                bottomRightRadius.toFloat(),
                bottomLeftRadius.toFloat(),
                bottomLeftRadius.toFloat()
            )

            // Create a standard rounded rect to draw the background
            val drawable = ShapeDrawable(RoundRectShape(outerRadii, null, null))

            // An opacity of 0.5 maps to alpha 127 (255 * 0.5 = 127.5, truncated). An invalid
            // opacity leaves the drawable's default alpha.
            if (NumberUtils.isValid(box.opacity)) {
                val opacity = (255 * box.opacity).toInt()
                drawable.alpha = opacity
            }

            val backgroundColor = parseColorOrDefault(box.getBgColorValue(), 0)
            val p = drawable.paint
            p.style = Paint.Style.FILL
            p.isAntiAlias = true
            p.color = backgroundColor

            drawable
        } else {
            // With no rounded corners the caller falls back to a plain background color.
            null
        }
    }
}
