/*
 * Contract for factories that create a leaf view and its attribute bindings for one box type.
 * ViewRenderer creates the view with the parent's context and wraps it, with the bindings, in a
 * ViewSlot. It inserts the slot at the given position and only then builds the binding it returns.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.calreren.sdk.box.JGOBox

interface ViewFactory<BoxT : JGOBox, ViewT : View> : BoxBinder<BoxT> {
    fun createView(context: Context): ViewT
    val bindings: NodeDefinition<BoxT, ViewT>

    override fun createBoxView(box: BoxT, parentView: ViewGroup, index: Int): BoxViewBinding<*, *> =
        ViewRenderer.render(this, box, parentView, index)

    object ViewRenderer {
        fun <BoxT : JGOBox, ViewT : View> render(
            factory: ViewFactory<BoxT, ViewT>, box: BoxT, parentView: ViewGroup, position: Int,
        ): BoxViewBinding<BoxT, ViewT> {
            val view = factory.createView(parentView.context)
            val slot = ViewSlot(box, view, factory.bindings).apply { addToParent(parentView, position) }
            return slot.createImpl(box)
        }
    }
}
