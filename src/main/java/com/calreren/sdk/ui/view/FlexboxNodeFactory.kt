/*
 * Builds FlexboxLayout views for FlexBox boxes, along with the layout params for their children.
 * The bindings turn string attribute values into Flexbox direction, justify-content and
 * align-items constants, and each one falls back to a default for an unknown string.
 * createLayoutParams reads each child's FlexChild extension to get align-self and grow, and
 * converts the child's dp margins to pixels.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.view.ViewGroup
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.AlignSelf
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.calreren.sdk.box.FlexBox
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.ui.activity.BoxViewFactory
import com.calreren.sdk.util.ValueConverter

@Suppress("LocalVariableName", "RedundantUnitExpression")
internal object FlexboxNodeFactory : ViewGroupFactory<FlexBox, FlexboxLayout>, LayoutParamsFactory {

    override val layoutHelper: InteractionHelper.ScrollEnabler = InteractionHelper.autoEnabler

    /**
     * Each bindAttributes block is keyed by one attribute key. The string checks are
     * case-sensitive, so for example "Row" falls through to the else branch and gives ROW.
     */
    override val bindings = createNodeDefinition<FlexBox, FlexboxLayout> {
        bindAttributes(JGONodeAttributeKey.FLEXBOX_DIRECTION) {
            view.flexDirection = when (ValueConverter.asString(box.getDirection().value)) {
                "row" -> FlexDirection.ROW
                "rowReverse" -> FlexDirection.ROW_REVERSE
                "column" -> FlexDirection.COLUMN
                "columnReverse" -> FlexDirection.COLUMN_REVERSE
                else -> FlexDirection.ROW // default value
            }
        }
        bindAttributes(JGONodeAttributeKey.FLEXBOX_JUSTIFY_CONTENT) {
            view.justifyContent = when (ValueConverter.asString(box.getJustifyContent().value)) {
                "start" -> JustifyContent.FLEX_START
                "end" -> JustifyContent.FLEX_END
                "center" -> JustifyContent.CENTER
                "spaceBetween" -> JustifyContent.SPACE_BETWEEN
                "spaceAround" -> JustifyContent.SPACE_AROUND
                "spaceEvenly" -> JustifyContent.SPACE_EVENLY
                else -> JustifyContent.FLEX_START // default value
            }
        }
        bindAttributes(JGONodeAttributeKey.FLEXBOX_ALIGN_ITEMS) {
            view.alignItems = when (ValueConverter.asString(box.getAlignItems().value)) {
                "start" -> AlignItems.FLEX_START
                "end" -> AlignItems.FLEX_END
                "center" -> AlignItems.CENTER
                "baseline" -> AlignItems.BASELINE
                "stretch" -> AlignItems.STRETCH
                else -> AlignItems.FLEX_START // default value
            }
        }
    }

    override fun createView(context: Context): TouchInterceptFlexboxLayout =
        TouchInterceptFlexboxLayout(context).apply {
            // clipToPadding is turned off so that children can draw into the padding area.
            clipToPadding = false
        }

    override fun createLayoutParams(childBox: JGOBox): ViewGroup.MarginLayoutParams =
        FlexboxLayout.LayoutParams(
            BoxViewFactory.getAttributeSize(childBox.bounds.width),
            BoxViewFactory.getAttributeSize(childBox.bounds.height)
        ).apply {
            // The cast assumes every child of a FlexBox carries a FlexChild extension. Any other
            // extension throws ClassCastException here.
            val flexChild = childBox.extension as FlexBox.FlexChild

            // Unlike the container bindings, the fallback here is AUTO, which defers to the
            // parent's alignItems.
            alignSelf = when (ValueConverter.asString(flexChild.alignSelfAttr.value)) {
                "start" -> AlignSelf.FLEX_START
                "end" -> AlignSelf.FLEX_END
                "center" -> AlignSelf.CENTER
                "baseline" -> AlignSelf.BASELINE
                "stretch" -> AlignSelf.STRETCH
                else -> AlignSelf.AUTO // default value
            }
            // A NaN grow value becomes 0f, so the child does not grow. For example, NaN gives 0f
            // and 2.0 gives 2f.
            flexGrow = ValueConverter.asDouble(flexChild.growAttr.value).toFloat()
                .let { if (it.isNaN()) 0f else it }

            // Margins are stored in dp and converted to pixels side by side, in the left, top,
            // right, bottom order that setMargins expects.
            setMargins(
                Dimens.dpToPx(childBox.margin.getLeft()),
                Dimens.dpToPx(childBox.margin.getTop()),
                Dimens.dpToPx(childBox.margin.getRight()),
                Dimens.dpToPx(childBox.margin.getBottom())
            )
        }
}
