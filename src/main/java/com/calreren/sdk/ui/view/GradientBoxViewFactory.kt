/*
 * Builds plain Android views for gradient boxes and paints each one with a GradientDrawable
 * background. The node definition rebuilds that background whenever any of the five bound
 * attributes changes: angle, start or end colour, and start or end opacity. createDrawable then
 * takes the box's two opacity-adjusted colours, maps its angle to a drawable orientation and turns
 * the four corner values read from box.scroll into pixel radii. Rendering is delegated to the
 * shared ViewFactory renderer.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import com.calreren.sdk.box.JGOGradientBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.util.ValueConverter

internal object GradientBoxViewFactory : ViewFactory<JGOGradientBox, View> {
    override fun createView(context: Context): View = View(context)

    private val gradientBoxAdapter = createNodeDefinition<JGOGradientBox, View> {
        bindAttributes(
            JGONodeAttributeKey.GRADIENTBOX_ANGLE,
            JGONodeAttributeKey.GRADIENTBOX_START_COLOR,
            JGONodeAttributeKey.GRADIENTBOX_END_COLOR,
            JGONodeAttributeKey.GRADIENTBOX_START_OPACITY,
            JGONodeAttributeKey.GRADIENTBOX_END_OPACITY
        ) {
            // Each change builds a fresh drawable and assigns it, so the old background is
            // replaced rather than mutated.
            view.background = createDrawable(box)
        }
    }

    override val bindings: NodeDefinition<JGOGradientBox, View>
        get() = gradientBoxAdapter

    override fun createBoxView(
        box: JGOGradientBox,
        parentView: ViewGroup,
        index: Int
    ): BoxViewBinding<JGOGradientBox, View> = ViewFactory.ViewRenderer.render(this, box, parentView, index)

    private fun createDrawable(box: JGOGradientBox): GradientDrawable {
        // Order matters: the start colour sits at the origin edge of the orientation chosen below
        // and the end colour at the opposite edge.
        val colors = intArrayOf(
            box.startColorWithOpacity,
            box.getEndColorWithOpacity()
        )

        // The when is exhaustive over Angle, so each angle maps to exactly one orientation; for
        // example, UP becomes BOTTOM_TOP, so the start colour is at the bottom and fades to the
        // end colour at the top.
        val orientation = when (box.angle) {
            JGOGradientBox.Angle.GRADIENT_ANGLE_UP -> GradientDrawable.Orientation.BOTTOM_TOP
            JGOGradientBox.Angle.GRADIENT_ANGLE_DOWN -> GradientDrawable.Orientation.TOP_BOTTOM
            JGOGradientBox.Angle.GRADIENT_ANGLE_LEFT -> GradientDrawable.Orientation.RIGHT_LEFT
            JGOGradientBox.Angle.GRADIENT_ANGLE_RIGHT -> GradientDrawable.Orientation.LEFT_RIGHT
            JGOGradientBox.Angle.GRADIENT_ANGLE_TOPLEFT_BOTTOMRIGHT -> GradientDrawable.Orientation.TL_BR
            JGOGradientBox.Angle.GRADIENT_ANGLE_BOTTOMLEFT_TOPRIGHT -> GradientDrawable.Orientation.BL_TR
            JGOGradientBox.Angle.GRADIENT_ANGLE_TOPRIGHT_BOTTOMLEFT -> GradientDrawable.Orientation.TR_BL
            JGOGradientBox.Angle.GRADIENT_ANGLE_BOTTOMRIGHT_TOP_LEFT -> GradientDrawable.Orientation.BR_TL
        }

        val gradientDrawable = GradientDrawable(orientation, colors)
        // The corner value is truncated to a whole dp before conversion, so 4.7 becomes 4 dp and
        // is then scaled to pixels by Dimens.dpToPx.
        val borderTopLeft = Dimens.dpToPx(
            ValueConverter.asDouble(
                box.scroll.topLeftCornerAttribute.value
            ).toInt()
        )
        val borderTopRight = Dimens.dpToPx(
            ValueConverter.asDouble(
                box.scroll.topRightCornerAttribute.value
            ).toInt()
        )
        val borderBottomLeft = Dimens.dpToPx(
            ValueConverter.asDouble(
                box.scroll.bottomLeftCornerAttribute.value
            ).toInt()
        )
        val borderBottomRight = Dimens.dpToPx(
            ValueConverter.asDouble(
                box.scroll.bottomRightCornerAttribute.value
            ).toInt()
        )
        // GradientDrawable expects eight values as x/y radius pairs ordered top-left, top-right,
        // bottom-right, bottom-left; each corner repeats one value for x and y, so every corner is
        // a circular arc.
        gradientDrawable.cornerRadii = floatArrayOf(
            borderTopLeft.toFloat(),
            borderTopLeft.toFloat(),
            borderTopRight.toFloat(),
            borderTopRight.toFloat(),
            borderBottomRight.toFloat(),
            borderBottomRight.toFloat(),
            borderBottomLeft.toFloat(),
            borderBottomLeft.toFloat(),
        )
        return gradientDrawable
    }
}
