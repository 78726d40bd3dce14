/*
 * Contract and renderer for boxes shown as a container view. An InteractionHelper wraps the
 * created view using the factory's scroll setting, and the helper's views go into a ViewSlot added
 * to the parent. After the binding is built, the container is filled with its children.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.view.ViewGroup
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.ui.activity.BoxViewFactory

internal interface ViewGroupFactory<BoxT : JGOBox, ViewT : ViewGroup> : BoxBinder<BoxT> {
    fun createView(context: Context): ViewT
    val bindings: NodeDefinition<BoxT, ViewT>
    val layoutHelper: InteractionHelper.ScrollEnabler

    override fun createBoxView(box: BoxT, parentView: ViewGroup, index: Int): BoxViewBinding<*, *> =
        ViewGroupRenderer.render(this, box, parentView, index)

    object ViewGroupRenderer {
        fun <BoxT : JGOBox, ViewT : ViewGroup> render(
            factory: ViewGroupFactory<BoxT, ViewT>,
            box: BoxT,
            parentView: ViewGroup,
            position: Int,
        ): BoxViewBinding<BoxT, ViewT> {
            val view = factory.createView(parentView.context)
            val helper = InteractionHelper(view, box, factory.layoutHelper)
            val slot = ViewSlot(box, helper.viewGroup, helper.scrollContainer, helper.viewGroup, factory.bindings)
                .apply { addToParent(parentView, position) }
            return slot.createImpl(box).also {
                // A scene box renders its parent scene's root box into this view, and nothing is
                // added when that scene is null. Any other box gets its own child views.
                if (box.isScene()) {
                    val scene = box.parentScene
                    if (scene != null) {
                        BoxViewFactory.createView(view, scene.rootBox)
                    }
                } else {
                    BoxViewFactory.addChildViews(box, view)
                }
            }
        }
    }
}
