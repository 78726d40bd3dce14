/*
 * Builds the frame layout that hosts a box and computes the layout params that place a child box
 * inside its parent's frame. When the parent reports isHidden, the child's size, gravity and
 * margins come from shared helpers. Otherwise the child is placed absolutely by turning its dp
 * bounds into pixel size and margins, offset by the parent's padding. Scroll wrapping follows the
 * threshold rule, and the node definition binds no attributes.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.ui.activity.BoxViewFactory.applyMargins
import com.calreren.sdk.ui.activity.BoxViewFactory.getAttributeSize
import com.calreren.sdk.ui.activity.BoxViewFactory.getGravity
import com.calreren.sdk.util.NumberUtils

/**
 * Creates [TouchInterceptFrameLayout] views and their layout params for boxes
 */
internal object BoxViewFactory : ViewGroupFactory<JGOBox, TouchInterceptFrameLayout>,
    LayoutParamsFactory {

    override val layoutHelper: InteractionHelper.ScrollEnabler =
        InteractionHelper.thresholdEnabler
    override val bindings = createNodeDefinition<JGOBox, TouchInterceptFrameLayout> {
        // no op
    }

    override fun createView(context: Context): TouchInterceptFrameLayout =
        TouchInterceptFrameLayout(context)

    override fun createLayoutParams(childBox: JGOBox): ViewGroup.MarginLayoutParams {
        val parentBox = childBox.parentBox
        val params: FrameLayout.LayoutParams
        // A hidden parent makes the child use helper-derived size and gravity instead of absolute
        // offsets.
        if (parentBox != null && parentBox.isHidden) {
            params = FrameLayout.LayoutParams(
                getAttributeSize(childBox.bounds.width),
                getAttributeSize(childBox.bounds.height)
            )
            params.gravity = getGravity(childBox.bounds)
            applyMargins(params, childBox)
        } else {
            // With no parent box the padding stays 0, so the margins are just the child's own
            // offsets.
            var paddingLeft = 0
            var paddingTop = 0

            // Use the parent box padding so that we can
            // use absolute positioning
            if (parentBox != null) {
                paddingLeft = Dimens.dpToPx(parentBox.padding.paddingLeft)
                paddingTop = Dimens.dpToPx(parentBox.padding.paddingTop)

                // A padding that fails NumberUtils.isValid is treated as 0 so it cannot corrupt
                // the margin.
                if (!NumberUtils.isValid(paddingLeft)) {
                    paddingLeft = 0
                }

                if (!NumberUtils.isValid(paddingTop)) {
                    paddingTop = 0
                }
            }

            val left = childBox.bounds.left
            val top = childBox.bounds.top
            val width = childBox.bounds.width
            val height = childBox.bounds.height

            // Padding and offset are converted to pixels separately and then summed. For example,
            // parent padding 8dp and left 10dp give dpToPx(8) + dpToPx(10).
            val leftMargin = paddingLeft + Dimens.dpToPx(left.intValue)
            val topMargin = paddingTop + Dimens.dpToPx(top.intValue)
            val widthSize = Dimens.dpToPx(width.intValue)
            val heightSize = Dimens.dpToPx(height.intValue)

            params = FrameLayout.LayoutParams(widthSize, heightSize)
            params.leftMargin = leftMargin
            params.topMargin = topMargin
        }

        return params
    }
}
