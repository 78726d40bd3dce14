/*
 * Wraps one child view in a frame that draws a rounded border around it, with a separate colour
 * for each side. Border widths, corner radii and colours are read from the box into BorderValues
 * and converted from dp to pixels. bindLayoutParams grows the owner's size and pulls its margins
 * outward by those widths. applyBorderValues pads the child inward by the same widths and builds
 * BorderPaths for the current size. onDraw clips to the ring between an outer and an inner rounded
 * rectangle and fills four wedges, one per side, each with its own paint.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.BoxBorderParams
import com.calreren.sdk.box.params.RoundedCornerAttributes
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.util.ColorUtils
import com.calreren.sdk.util.ValueConverter

internal class BorderClipLayout(
    context: Context,
    private val box: JGOBox,
) : FrameLayout(context) {
    /**
     * Null until applyBorderValues first runs; while it is null, onDraw draws no border and only
     * the child appears.
     */
    private var paths: BorderPaths? = null
    /**
     * When true, applyBorderValues returns at once and keeps the previous padding, paths and
     * baseline.
     */
    private var laidOut = false
    /**
     * Returned by getBaseline: -1 means no baseline, otherwise the child's baseline moved down by
     * the top border width.
     */
    private var baseline = -1

    init {
        // A ViewGroup skips onDraw by default, so without this call the border would never be
        // painted.
        setWillNotDraw(false)
    }

    @Synchronized
    fun bindLayoutParams(ownerLParams: ViewGroup.MarginLayoutParams) {
        val borders = BorderValues(box)
        // Size and margins are changed before the params are assigned, because assigning them is
        // what requests a layout with the new values.
        applyMargins(ownerLParams, borders)
        layoutParams = ownerLParams
        applyBorderValues(borders)
    }

    override fun getBaseline() = baseline

    override fun onDraw(canvas: Canvas) {
        paths?.let { paths ->
            canvas.save()
            // Intersecting with the outer rounded rectangle and then subtracting the inner one
            // leaves only the border ring, so the wedges, which reach into the content area, paint
            // nothing over the child.
            canvas.clipPath(paths.outline)
            canvas.clipPath(paths.innerOutline, Region.Op.DIFFERENCE)
            // The four wedges together cover the whole ring and meet only along their shared
            // diagonal edges, so each side gets exactly one colour.
            canvas.drawPath(paths.leftWedge, paths.leftPaint)
            canvas.drawPath(paths.topWedge, paths.topPaint)
            canvas.drawPath(paths.rightWedge, paths.rightPaint)
            canvas.drawPath(paths.bottomWedge, paths.bottomPaint)
            canvas.restore()
        }
        // The border is drawn before super.onDraw, and the children are drawn later in
        // dispatchDraw, so the child sits above any border pixels.
        super.onDraw(canvas)
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int,
    ) {
        // Every path depends on width and height, so the paths are rebuilt for the new size.
        refresh()
    }

    @Synchronized
    fun refresh() {
        // BorderValues is rebuilt from the box on every call, so changed border attributes take
        // effect.
        applyBorderValues(BorderValues(box))
    }

    @Synchronized
    private fun applyBorderValues(borders: BorderValues) {
        if (laidOut) {
            return
        }
        // Padding insets the child into the inner rectangle; for example, a 4px left border makes
        // the child start at x = 4.
        setPadding(borders.left, borders.top, borders.right, borders.bottom)
        paths = BorderPaths(borders, width, height)
        baseline =
            run {
                // For example, a child baseline of 20 with a 3px top border gives 23; a child with
                // no baseline, or no child at all, gives -1.
                val childBaseline = (getChildAt(0)?.baseline ?: -1)
                if (childBaseline != -1) {
                    borders.top + childBaseline
                } else {
                    -1
                }
            }
        // postInvalidate schedules the redraw on the UI thread, so this method can run on any
        // thread.
        postInvalidate()
    }

    private class BorderPaths(
        values: BorderValues,
        width: Int,
        height: Int,
    ) {
        val outline: Path
        val innerOutline: Path

        val leftWedge: Path
        val leftPaint: Paint

        val topWedge: Path
        val topPaint: Paint

        val rightWedge: Path
        val rightPaint: Paint

        val bottomWedge: Path
        val bottomPaint: Paint

        init {
            // addRoundRect reads x/y radius pairs in the order top-left, top-right, bottom-right,
            // bottom-left; the same array is used for both the outer and inner outline.
            val rr =
                floatArrayOf(
                    values.topLeftRadius.toFloat(),
                    values.topLeftRadius.toFloat(),
                    values.topRightRadius.toFloat(),
                    values.topRightRadius.toFloat(),
                    values.bottomRightRadius.toFloat(),
                    values.bottomRightRadius.toFloat(),
                    values.bottomLeftRadius.toFloat(),
                    values.bottomLeftRadius.toFloat(),
                )
            this.outline = buildOutline(width, height, rr)
            this.innerOutline = buildInnerOutline(values, width, height, rr)
            this.leftWedge = buildLeftWedge(values, width, height)
            this.leftPaint = createPaint(values.leftColor)
            this.topWedge = buildTopWedge(values, width, height)
            this.topPaint = createPaint(values.topColor)
            this.rightWedge = buildRightWedge(values, width, height)
            this.rightPaint = createPaint(values.rightColor)
            this.bottomWedge = buildBottomWedge(values, width, height)
            this.bottomPaint = createPaint(values.bottomColor)
        }

        companion object PathFactory {
            // Here we break out each border a wedge -- which combined will make a complete square
            // This allows us to use a different border colour for each 'side'
            private fun buildLeftWedge(
                values: BorderValues,
                width: Int,
                height: Int,
            ): Path {
                val leftWedge = Path()
                leftWedge.moveTo(0F, 0F)
                // The inner point sits in from the corner by the border width plus the corner
                // radius. With left 4, top 2, bottom 2, radius 0 and height 50, the wedge is the
                // quadrilateral (0,0), (4,2), (4,48), (0,50).
                leftWedge.lineTo(
                    values.left + values.topLeftRadius.toFloat(),
                    values.top + values.topLeftRadius.toFloat(),
                )
                leftWedge.lineTo(
                    values.left + values.bottomLeftRadius.toFloat(),
                    height - values.bottom - values.bottomLeftRadius.toFloat(),
                )
                leftWedge.lineTo(0F, height.toFloat())
                leftWedge.close()
                return leftWedge
            }

            private fun buildTopWedge(
                values: BorderValues,
                width: Int,
                height: Int,
            ): Path {
                val topWedge = Path()
                topWedge.moveTo(0F, 0F)
                topWedge.lineTo(
                    values.left + values.topLeftRadius.toFloat(),
                    values.top + values.topLeftRadius.toFloat(),
                )
                // Ends at the top-right inner point that the right wedge also uses; for example,
                // width 100, right 4 and top 2 give (96, 2).
                topWedge.lineTo(
                    width - values.right - values.topRightRadius.toFloat(),
                    values.top + values.topRightRadius.toFloat(),
                )
                topWedge.lineTo(width.toFloat(), 0F)
                topWedge.close()
                return topWedge
            }

            private fun buildRightWedge(
                values: BorderValues,
                width: Int,
                height: Int,
            ): Path {
                val rightWedge = Path()
                // Mirrors the left wedge, starting from the view's top-right corner and sharing
                // its first diagonal with the top wedge.
                rightWedge.moveTo(width.toFloat(), 0F)
                rightWedge.lineTo(
                    width - values.right - values.topRightRadius.toFloat(),
                    values.top + values.topRightRadius.toFloat(),
                )
                rightWedge.lineTo(
                    width - values.right - values.bottomRightRadius.toFloat(),
                    height - values.bottom - values.bottomRightRadius.toFloat(),
                )
                rightWedge.lineTo(width.toFloat(), height.toFloat())
                rightWedge.close()
                return rightWedge
            }

            private fun buildBottomWedge(
                values: BorderValues,
                width: Int,
                height: Int,
            ): Path {
                val bottomWedge = Path()
                // Runs along the bottom edge from the bottom-right corner to the bottom-left
                // corner and shares its diagonals with the right and left wedges.
                bottomWedge.moveTo(width.toFloat(), height.toFloat())
                bottomWedge.lineTo(
                    width - values.right - values.bottomRightRadius.toFloat(),
                    height - values.bottom - values.bottomRightRadius.toFloat(),
                )
                bottomWedge.lineTo(
                    values.left + values.bottomLeftRadius.toFloat(),
                    height - values.bottom - values.bottomLeftRadius.toFloat(),
                )
                bottomWedge.lineTo(0F, height.toFloat())
                bottomWedge.close()
                return bottomWedge
            }

            private fun createPaint(color: Int): Paint {
                val paint = Paint()
                paint.style = Paint.Style.FILL
                paint.color = color
                // With anti-aliasing off, pixels along the diagonal edges shared by two wedges are
                // filled solid rather than blended to partial alpha.
                paint.isAntiAlias = false
                return paint
            }

            private fun buildOutline(
                width: Int,
                height: Int,
                rr: FloatArray,
            ): Path {
                val outlinePath = Path()
                // Covers the full view bounds, so the outer edge of the border follows the view's
                // own rounded corners.
                outlinePath.addRoundRect(
                    RectF(0F, 0F, width.toFloat(), height.toFloat()),
                    rr,
                    Path.Direction.CW,
                )
                return outlinePath
            }

            private fun buildInnerOutline(
                values: BorderValues,
                width: Int,
                height: Int,
                rr: FloatArray,
            ): Path {
                val innerOutlinePath = Path()
                // The inner rectangle is inset by each border width and keeps the outer radii
                // unchanged; for example, width 100 with left 4 and right 4 spans x = 4 to 96.
                innerOutlinePath.addRoundRect(
                    RectF(
                        values.left.toFloat(),
                        values.top.toFloat(),
                        (width - values.right).toFloat(),
                        (height - values.bottom).toFloat(),
                    ),
                    rr,
                    Path.Direction.CW,
                )
                return innerOutlinePath
            }
        }
    }

    private class BorderValues {
        val left: Int
        val top: Int
        val right: Int
        val bottom: Int
        val topLeftRadius: Int
        val topRightRadius: Int
        val bottomRightRadius: Int
        val bottomLeftRadius: Int
        val leftColor: Int
        val topColor: Int
        val rightColor: Int
        val bottomColor: Int

        constructor(borders: BoxBorderParams, corners: RoundedCornerAttributes) {
            // The dp value is truncated to an Int before conversion, so 1.5dp is treated as 1dp.
            left = Dimens.dpToPx(ValueConverter.asDouble(borders.borderLeft.value).toInt())
            top = Dimens.dpToPx(ValueConverter.asDouble(borders.borderTop.value).toInt())
            right = Dimens.dpToPx(ValueConverter.asDouble(borders.borderRight.value).toInt())
            bottom = Dimens.dpToPx(ValueConverter.asDouble(borders.borderBottom.value).toInt())
            topLeftRadius = Dimens.dpToPx(ValueConverter.asDouble(corners.topLeftCornerAttribute.value).toInt())
            topRightRadius = Dimens.dpToPx(ValueConverter.asDouble(corners.topRightCornerAttribute.value).toInt())
            bottomRightRadius = Dimens.dpToPx(ValueConverter.asDouble(corners.bottomRightCornerAttribute.value).toInt())
            bottomLeftRadius = Dimens.dpToPx(ValueConverter.asDouble(corners.bottomLeftCornerAttribute.value).toInt())

            // A colour that fails to parse falls back to 0, which is fully transparent, so that
            // side draws nothing visible.
            leftColor = ColorUtils.parseColorOrDefault(ValueConverter.asString(borders.borderColorLeft.value), 0)
            topColor = ColorUtils.parseColorOrDefault(ValueConverter.asString(borders.borderColorTop.value), 0)
            rightColor = ColorUtils.parseColorOrDefault(ValueConverter.asString(borders.borderColorRight.value), 0)
            bottomColor = ColorUtils.parseColorOrDefault(ValueConverter.asString(borders.borderColorBottom.value), 0)
        }

        /**
         * Border widths and colours come from box.effects, and corner radii come from box.scroll.
         */
        constructor(box: JGOBox) : this(box.effects, box.scroll)
    }

    companion object BorderLayoutFactory {
        fun wrap(
            view: View,
            box: JGOBox,
        ): BorderClipLayout {
            // The wrapped view fills the frame, and the padding set later shrinks it to the area
            // inside the border.
            return BorderClipLayout(view.context, box).apply {
                addView(
                    view,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                    ),
                )
            }
        }

        @Suppress("ComplexMethod")
        private fun applyMargins(
            params: ViewGroup.MarginLayoutParams,
            values: BorderValues,
        ): ViewGroup.MarginLayoutParams {
            // MATCH_PARENT and WRAP_CONTENT are negative and are left unchanged; a fixed width of
            // 100 with left and right borders of 4 becomes 108.
            if (params.width >= 0) {
                params.width = params.width + values.left + values.right
            }
            if (params.height >= 0) {
                params.height = params.height + values.top + values.bottom
            }
            // Margins shrink by the border widths, so a leftMargin of 10 with a 4px border becomes
            // 6 and the content edge stays where it was; the result can go negative when the
            // border is wider than the margin.
            params.leftMargin -= values.left
            params.topMargin -= values.top
            params.rightMargin -= values.right
            params.bottomMargin -= values.bottom

            return params
        }
    }
}
