/*
 * Picks, from a box's type or its parent's type, the factory object that builds its Android view
 * or layout params. addChildViews walks a box's children through createView, which uses
 * getViewFactory; createViewAt and getLayoutParams use narrower choices of factory. The remaining
 * helpers turn node attributes into pixel sizes, gravity flags and margins. Fully qualified
 * com.calreren.sdk.ui.view.BoxViewFactory names a different object that shares this one's simple
 * name.
 */
package com.calreren.sdk.ui.activity

import android.view.Gravity
import android.view.ViewGroup
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.BoxLayoutParams
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.box.params.JGOExpressionType
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.ui.view.AnnulusViewFactory
import com.calreren.sdk.ui.view.BoxBinder
import com.calreren.sdk.ui.view.BoxViewBinding
import com.calreren.sdk.ui.view.FlexboxNodeFactory
import com.calreren.sdk.ui.view.GradientBoxViewFactory
import com.calreren.sdk.ui.view.ImageBoxViewFactory
import com.calreren.sdk.ui.view.LabelViewFactory
import com.calreren.sdk.ui.view.LayoutParamsFactory
import com.calreren.sdk.ui.view.PlainBoxViewFactory
import com.calreren.sdk.ui.view.ReplicatorBoxViewFactory
import com.calreren.sdk.ui.view.ReplicatorViewFactory
import com.calreren.sdk.ui.view.SingleLineTextBoxFactory
import com.calreren.sdk.ui.view.TextBoxViewFactory
import com.calreren.sdk.ui.view.WebViewBoxFactory

internal object BoxViewFactory {
    fun addChildViews(box: JGOBox, parent: ViewGroup) {
        if (box.children.size > 0) {
            val children: List<JGOBox>
            // The copy is taken while holding the list's monitor, so code changing box.children
            // under the same lock cannot alter it mid-loop; views are then built from the copy
            // outside the lock.
            synchronized(box.children) { children = ArrayList(box.children) }
            children.forEach { child ->
                createView(parent, child)
            }
        }
        // Runs even when the box has no children.
        SceneNavigator.getInstance().bindBox(box)
    }

    @JvmStatic
    fun createView(parentView: ViewGroup, box: JGOBox?): BoxViewBinding<*, *>? {
        if (box == null) {
            return null
        }

        // A type with no factory returns null, the same as a null box, and no view is made.
        val layoutFactory = getViewFactory(box) ?: return null
        // Passes -1 where createViewAt passes a caller-given index.
        return layoutFactory.createBoxView(box, parentView, -1)
    }

    // Each factory takes its own box type, which the box's type picks, so the cast holds.
    @Suppress("UNCHECKED_CAST")
    private fun getViewFactory(box: JGOBox): BoxBinder<JGOBox>? = when (box.type) {
        JGOBoxType.SUBMITBUTTON -> PlainBoxViewFactory
        JGOBoxType.BOX        -> com.calreren.sdk.ui.view.BoxViewFactory
        JGOBoxType.FLEX       -> FlexboxNodeFactory
        JGOBoxType.INCLUDE    -> com.calreren.sdk.ui.view.BoxViewFactory
        // Hidden and scrollable gives ReplicatorViewFactory, hidden but not scrollable gives
        // ReplicatorBoxViewFactory, and a visible replicator is built like a plain BOX.
        JGOBoxType.REPLICATOR -> {
            if (box.isHidden) {
                if (box.isScrollable) {
                    ReplicatorViewFactory
                } else {
                    ReplicatorBoxViewFactory
                }
            } else {
                com.calreren.sdk.ui.view.BoxViewFactory
            }
        }
        JGOBoxType.IMAGE      -> ImageBoxViewFactory
        JGOBoxType.TEXT       -> TextBoxViewFactory
        JGOBoxType.TEXTFIELD  -> SingleLineTextBoxFactory
        JGOBoxType.TEXTAREA   -> LabelViewFactory
        JGOBoxType.GRADIENT   -> GradientBoxViewFactory
        JGOBoxType.ANNULUS    -> AnnulusViewFactory
        JGOBoxType.WEBVIEW    -> WebViewBoxFactory
        else -> null
    } as BoxBinder<JGOBox>?

    private fun getLayoutFactory(box: JGOBox): BoxBinder<JGOBox> = when (box.type) {
        // Only FLEX gets its own factory here; every other type, IMAGE and TEXT included, goes to
        // the ui.view BoxViewFactory, unlike getViewFactory.
        JGOBoxType.FLEX -> FlexboxNodeFactory as BoxBinder<JGOBox>
        else -> com.calreren.sdk.ui.view.BoxViewFactory
    }

    @JvmStatic
    internal fun createViewAt(parentView: ViewGroup, box: JGOBox, index: Int): BoxViewBinding<*, *> {
        val layoutFactory = getLayoutFactory(box)
        return layoutFactory.createBoxView(box, parentView, index)
    }

    @JvmStatic
    internal fun getLayoutParams(box: JGOBox): ViewGroup.MarginLayoutParams = synchronized(box) {
        // Params follow the parent's type, not the box's own; a box with no parent falls to the
        // else branch.
        val parentBox = box.parentBox

        val layoutParamsFactory: LayoutParamsFactory = when (parentBox?.type) {
            JGOBoxType.FLEX -> FlexboxNodeFactory

            JGOBoxType.REPLICATOR -> {
                // Same test as getViewFactory, but a hidden scrollable replicator parent gets the
                // ui.view BoxViewFactory here, not ReplicatorViewFactory.
                if (box.parentBox!!.isHidden && !box.parentBox!!.isScrollable) {
                    ReplicatorBoxViewFactory
                } else {
                    com.calreren.sdk.ui.view.BoxViewFactory
                }
            }
            else -> com.calreren.sdk.ui.view.BoxViewFactory
        }

        layoutParamsFactory.createLayoutParams(box)
    }

    @JvmStatic
    internal fun getAttributeSize(attr: JGONodeAttribute): Int = when (attr.expressionType) {
        // AUTO and PROPORTIONAL wrap content, PERCENTAGE fills the parent, and any other type is a
        // dp value converted to pixels with a negative result clamped to 0.
        JGOExpressionType.AUTO, JGOExpressionType.PROPORTIONAL -> ViewGroup.LayoutParams.WRAP_CONTENT

        JGOExpressionType.PERCENTAGE -> ViewGroup.LayoutParams.MATCH_PARENT
        else -> Math.max(0, Dimens.dpToPx(attr.intValue))
    }

    @JvmStatic
    internal fun getGravity(bounds: BoxLayoutParams): Int {
        // The vertical flag comes from the top attribute and the horizontal flag from the left
        // one; a type not listed adds 0, so top MIDDLE with left RIGHT gives CENTER_VERTICAL or
        // RIGHT, and two unlisted types give 0.
        val topGravity = when (bounds.top.expressionType) {
            JGOExpressionType.MIDDLE -> Gravity.CENTER_VERTICAL
            JGOExpressionType.TOP -> Gravity.TOP
            JGOExpressionType.BOTTOM -> Gravity.BOTTOM
            else -> 0 // default
        }
        val leftGravity = when (bounds.left.expressionType) {
            JGOExpressionType.CENTER -> Gravity.CENTER_HORIZONTAL
            JGOExpressionType.LEFT -> Gravity.LEFT
            JGOExpressionType.RIGHT -> Gravity.RIGHT
            else -> 0 // default
        }
        return topGravity or leftGravity
    }

    internal fun applyMargins(layoutParams: ViewGroup.MarginLayoutParams, childBox: JGOBox) {
        // Left and top add the bounds offset only when that bound is expressionless, so
        // margin.left 4 with an expressionless bounds.left of 10 gives dpToPx(4) + dpToPx(10);
        // right and bottom use the margin alone.
        layoutParams.setMargins(
                Dimens.dpToPx(childBox.margin.getLeft()) +
                        if (childBox.bounds.left.isExpressionless) Dimens.dpToPx(childBox.bounds.left.intValue) else 0,
                Dimens.dpToPx(childBox.margin.getTop()) +
                        if (childBox.bounds.top.isExpressionless) Dimens.dpToPx(childBox.bounds.top.intValue) else 0,
                Dimens.dpToPx(childBox.margin.getRight()),
                Dimens.dpToPx(childBox.margin.getBottom()))
    }

}
