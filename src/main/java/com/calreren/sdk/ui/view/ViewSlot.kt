package com.calreren.sdk.ui.view

import android.view.View
import android.view.ViewGroup
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOGradientBox

internal class ViewSlot<BoxT : JGOBox, ViewT : View> {
    constructor(
        box: BoxT,
        view: ViewT,
        definition: NodeDefinition<BoxT, ViewT>?
    ) : this(
        templateBox = box,
        innerView = view,
        viewToAddToParent = view,
        definition = definition
    )

    constructor(
        templateBox: BoxT,
        innerView: ViewT,
        viewToAddToParent: View,
        parentGroup: ViewGroup? = null,
        definition: NodeDefinition<BoxT, ViewT>? = null
    ) {
        this.innerView = innerView
        this.parentGroup = parentGroup
        this.definition = definition
        // Borders are only added for loaded boxes.
        val isBoxLoaded = templateBox.isLoaded()

        if (isBoxLoaded) {
            // Border needs to be wrapped around the view added to the parent.
            mViewBorders = BorderClipLayout.wrap(viewToAddToParent, templateBox)
            outerView = mViewBorders!!
        } else {
            outerView = viewToAddToParent
            mViewBorders = null
        }

        // No background on gradient box
        background = if (templateBox !is JGOGradientBox) {
            // With borders, the background goes on the view inside them
            val bgView = if (mViewBorders == null) {
                outerView
            } else {
                // BorderClipLayout.wrap places the wrapped view at child index 0.
                mViewBorders.getChildAt(0)
            }

            ViewBackground(
                view = bgView,
                box = templateBox
            )
        } else {
            null
        }
    }

    val innerView: ViewT
    /**
     * When adding this slot to the parent, use this view.
     *
     * It equals [mViewBorders] if the box has borders, or the view to add to the parent if it doesn't
     */
    val outerView: View
    val parentGroup: ViewGroup?
    val definition: NodeDefinition<BoxT, ViewT>?
    val mViewBorders: BorderClipLayout?
    val background: ViewBackground?

    fun addToParent(parentView: ViewGroup, index: Int) {
        // An out-of-range index becomes -1, which addView treats as append.
        val safeIndex = if (index >= 0 && index < parentView.childCount) {
            index
        } else {
            -1
        }

        parentView.addView(outerView, safeIndex)
    }

    fun createImpl(box: BoxT): BoxViewBinding<BoxT, ViewT> = BoxViewBinding(box, this)
}
