/*
 * Draws a filled ring segment on a canvas from an annulus box's color, angles, radius, thickness
 * and cap settings. updateAnnulus must run first: it builds the Paint, converts the box into pixel
 * geometry and stores a closed Path, then invalidates. onDraw only paints what was stored, so
 * every change to the box goes through a full rebuild.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import com.calreren.sdk.box.AnnulusBox
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.ui.activity.BoxViewFactory
import com.calreren.sdk.util.ColorUtils
import kotlin.math.cos
import kotlin.math.sin

/**
 * A View for drawing an annulus (a donut/arc shaped view).
 *
 * This is used to draw an AnnulusBox, and does so with a canvas.
 */
internal class AnnulusView(context: Context) : View(context) {
    /**
     * Both stay null until the first updateAnnulus call, and onDraw draws nothing while either is
     * null.
     */
    private var path: Path? = null
    private var paint: Paint? = null

    fun updateAnnulus(annulusBox: AnnulusBox) {
        // A new fill paint is made on each update, with black as the fallback color.
        paint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = ColorUtils.parseColorOrDefault(annulusBox.color, Color.BLACK)
        }

        // The path is sized from the box's layout params, not from this view's measured size.
        val layoutParams = BoxViewFactory.getLayoutParams(annulusBox)
        val geometry = AnnulusGeometry(annulusBox)
        buildPath(geometry, layoutParams.width, layoutParams.height)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val currentPath = path
        val currentPaint = paint

        if (currentPath != null && currentPaint != null) {
            canvas.drawPath(currentPath, currentPaint)
        }
    }

    private fun buildPath(geometry: AnnulusGeometry, width: Int, height: Int) {
        // The center uses integer halves, so a width of 201 gives w = 100.
        val w = width / 2
        val h = height / 2

        // Angles are in degrees and grow clockwise from the positive x axis on the y-down canvas.
        // With w = h = 100, radius 80 px and startAngle 0, the inner start point is (180, 100).
        val innerXStart = (w + (geometry.radius * cos(Math.toRadians(geometry.startAngle.toDouble())))).toFloat()
        val innerYStart = (h + (geometry.radius * sin(Math.toRadians(geometry.startAngle.toDouble())))).toFloat()

        val innerXEnd = (w + (geometry.radius * cos(Math.toRadians(geometry.endAngle.toDouble())))).toFloat()
        val innerYEnd = (h + (geometry.radius * sin(Math.toRadians(geometry.endAngle.toDouble())))).toFloat()

        val outerRadius = geometry.radius + geometry.thickness

        val outerXStart = (w + (outerRadius * cos(Math.toRadians(geometry.startAngle.toDouble())))).toFloat()
        val outerYStart = (h + (outerRadius * sin(Math.toRadians(geometry.startAngle.toDouble())))).toFloat()

        val outerXEnd = (w + (outerRadius * cos(Math.toRadians(geometry.endAngle.toDouble())))).toFloat()
        val outerYEnd = (h + (outerRadius * sin(Math.toRadians(geometry.endAngle.toDouble())))).toFloat()

        // Each cap is centered midway between the inner and outer edge points. With thickness 20
        // the outer start in the example is (200, 100), so the start cap center is (190, 100) with
        // half-width 10.
        val startCapCenterX = (innerXStart + outerXStart) / 2
        val startCapCenterY = (innerYStart + outerYStart) / 2
        val endCapCenterX = (innerXEnd + outerXEnd) / 2
        val endCapCenterY = (innerYEnd + outerYEnd) / 2

        val capHalfWidth = (geometry.thickness / 2).toFloat()

        // The outline runs from the inner start through the start cap or a straight edge, then
        // along the outer arc forward by sweepAngle. It continues through the end cap or a
        // straight edge, back along the inner arc by the same sweep, and closes. arcTo joins each
        // arc to the current point with a straight line.
        path = Path().apply {
            moveTo(innerXStart, innerYStart)

            if (geometry.startCapRounding) {
                arcTo(
                    RectF(
                        startCapCenterX - capHalfWidth,
                        startCapCenterY - capHalfWidth,
                        startCapCenterX + capHalfWidth,
                        startCapCenterY + capHalfWidth
                    ),
                    geometry.startAngle + 180, 180f
                )
            } else {
                lineTo(outerXStart, outerYStart)
            }

            // The outer edge follows the oval inscribed in the full width and height, not the
            // computed outerRadius.
            arcTo(
                RectF(
                    0f,
                    0f,
                    width.toFloat(),
                    height.toFloat()
                ),
                geometry.startAngle,
                geometry.sweepAngle
            )

            if (geometry.endCapRounding) {
                arcTo(
                    RectF(
                        endCapCenterX - capHalfWidth,
                        endCapCenterY - capHalfWidth,
                        endCapCenterX + capHalfWidth,
                        endCapCenterY + capHalfWidth
                    ),
                    geometry.endAngle, 180f
                )
            } else {
                lineTo(innerXEnd, innerYEnd)
            }

            // The inner edge follows the oval inset by thickness on each side and is traced
            // backwards, so the fill covers only the band between the two edges.
            arcTo(
                RectF(
                    geometry.thickness,
                    geometry.thickness,
                    width - geometry.thickness,
                    height - geometry.thickness
                ),
                geometry.endAngle, -geometry.sweepAngle
            )
            close()
        }
    }

    /**
     * Converts the box's radius and thickness from dp to pixels while angles stay in degrees.
     * endAngle is start plus sweep, so a start of 90 with an arc of 180 gives 270.
     */
    private class AnnulusGeometry internal constructor(annulusBox: AnnulusBox) {
        val startAngle = annulusBox.startAngle.toFloat()
        val sweepAngle = annulusBox.arc.toFloat()
        val endAngle = startAngle + sweepAngle
        val thickness = Dimens.dpToPxFloat(annulusBox.thickness.toFloat())
        val startCapRounding = annulusBox.isStartCapRounding
        val endCapRounding = annulusBox.isEndCapRounding
        val radius = Dimens.dpToPxFloat(annulusBox.radius.toFloat())
    }
}
