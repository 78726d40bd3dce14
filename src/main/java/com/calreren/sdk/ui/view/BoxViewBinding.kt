/*
 * Binds a box to its Android views and keeps them in step with the box's attributes. The
 * constructor takes the inner, outer and parent views from a ViewSlot and tags the inner view with
 * the box and this binding. It then applies the shared attribute definition, followed by the
 * slot's own definition. collectListeners later returns only the appliers tied to one changed
 * attribute, in that same order. unbind makes the binding inactive, which stops the layout, alpha
 * and visibility appliers, and rebind moves the slot and its bound child views onto another box.
 */
package com.calreren.sdk.ui.view

import android.view.View
import android.view.ViewGroup
import com.calreren.sdk.R
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.IncludeBox
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.ui.activity.BoxViewFactory
import com.calreren.sdk.ui.activity.KeyboardHelper
import com.calreren.sdk.ui.view.InteractionHelper.Companion.interactionHelper

class BoxViewBinding<BoxT : JGOBox, ViewT : View> internal constructor(
    linkedBox: BoxT,
    internal val layout: ViewSlot<BoxT, ViewT>
) {
    companion object {
        /**
         * Maps attribute keys to appliers; a key may sit in several groups, so a BOX_OPACITY
         * change reruns both the background refresh and the alpha update.
         */
        private val bindings = createNodeDefinition<JGOBox, View> {
            bindAttributes(
                JGONodeAttributeKey.BOX_BORDERS,
                JGONodeAttributeKey.BOX_BORDER_BOTTOM,
                JGONodeAttributeKey.BOX_BORDER_LEFT,
                JGONodeAttributeKey.BOX_BORDER_RIGHT,
                JGONodeAttributeKey.BOX_BORDER_TOP,
                JGONodeAttributeKey.BOX_BORDER_COLORS,
                JGONodeAttributeKey.BOX_BORDER_COLOR_BOTTOM,
                JGONodeAttributeKey.BOX_BORDER_COLOR_LEFT,
                JGONodeAttributeKey.BOX_BORDER_COLOR_RIGHT,
                JGONodeAttributeKey.BOX_BORDER_COLOR_TOP,
                JGONodeAttributeKey.BOX_ROUNDED_CORNERS,
                JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMLEFT,
                JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMRIGHT,
                JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPLEFT,
                JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPRIGHT,
                JGONodeAttributeKey.BOX_BOUNDS_HEIGHT,
                JGONodeAttributeKey.BOX_BOUNDS_LEFT,
                JGONodeAttributeKey.BOX_BOUNDS_TOP,
                JGONodeAttributeKey.BOX_BOUNDS_WIDTH,
                JGONodeAttributeKey.BOX_MARGINS,
                JGONodeAttributeKey.BOX_MARGIN_BOTTOM,
                JGONodeAttributeKey.BOX_MARGIN_LEFT,
                JGONodeAttributeKey.BOX_MARGIN_RIGHT,
                JGONodeAttributeKey.BOX_MARGIN_TOP,
                JGONodeAttributeKey.BOX_PADDINGS,
                JGONodeAttributeKey.BOX_PADDING_BOTTOM,
                JGONodeAttributeKey.BOX_PADDING_LEFT,
                JGONodeAttributeKey.BOX_PADDING_RIGHT,
                JGONodeAttributeKey.BOX_PADDING_TOP,
                JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_ALIGN_SELF,
                JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_GROW
            ) {
                // The layoutParams getter asks BoxViewFactory on every read, so each run reflects
                // the box's current values.
                applyLayoutParams(layoutParams)
            }
            bindAttributes(
                JGONodeAttributeKey.BOX_ROUNDED_CORNERS,
                JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMLEFT,
                JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMRIGHT,
                JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPLEFT,
                JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPRIGHT,
                JGONodeAttributeKey.BOX_OPACITY
            ) {
                layout.background?.refresh()
            }
            bindAttributes(
                JGONodeAttributeKey.BOX_BG_COLOR
            ) { layout.background?.updateColor() }
            bindAttributes(
                JGONodeAttributeKey.BOX_OPACITY
            ) { updateAlpha() }
            bindAttributes(
                JGONodeAttributeKey.BOX_VISIBLE
            ) { updateVisibility() }
            bindAttributes(
                JGONodeAttributeKey.USERINTERACTION_PRESSABLE
            ) { updateClickable() }
        }

        /**
         * Reads the plain tag set in init; it returns null once unbind has cleared it.
         */
        fun boxOf(view: View): JGOBox? = view.tag as? JGOBox

        fun bindingOf(view: View): BoxViewBinding<*, *>? =
            view.getTag(R.id.tag_view_interface) as? BoxViewBinding<*, *>

        fun resolveView(fromView: View): View = bindingOf(fromView)?.layoutView ?: fromView
    }

    val box: BoxT = linkedBox
    val view: ViewT
    val layoutView: View
    val container: ViewGroup?
    private var unbound: Boolean = false

    val layoutParams: ViewGroup.MarginLayoutParams
        get() = BoxViewFactory.getLayoutParams(box)

    /**
     * The fields are assigned before the definitions are applied because the appliers read view
     * and layoutView.
     */
    init {
        this.view = layout.innerView
        this.layoutView = layout.outerView
        this.container = layout.parentGroup

        linkedBox.setViewHolder(this)
        this.view.tag = linkedBox
        this.view.setTag(R.id.tag_view_interface, this)
        @Suppress("UNCHECKED_CAST")
        (bindings as NodeDefinition<BoxT, ViewT>).applyTo(this)
        // Applied after the shared appliers, so where both set the same property the slot's value
        // is the one left.
        layout.definition?.applyTo(this)
    }

    val alpha: Float
        get() = if (this.isActive) this.layoutView.alpha else 0F

    /**
     * False once the box is destroyed or unbind has run; several appliers return early on false.
     */
    val isActive: Boolean
        get() = box.isDestroyed.not() && this.unbound.not()

    /**
     * Installs press feedback and click handling while the box is pressable, and removes the
     * click listener otherwise.
     */
    private fun updateClickable() {
        if (box.isPressable) {
            this.view.isClickable = true
            // Constructing PressFeedback installs both the click and the touch listener on the
            // view; the object is then held only by those listeners.
            PressFeedback(this.view, this.box)
        } else {
            this.view.setOnClickListener(null)
            this.view.isClickable = false
        }
    }

    private fun updateAlpha() {
        if (this.isActive.not()) return
        this.layoutView.alpha = box.opacity.toFloat()
    }

    private fun updateVisibility() {
        if (this.isActive.not()) return
        var visible = box.isVisible
        // The keyboard is hidden only when a focused, currently visible view is about to be
        // hidden.
        if (!visible && this.layoutView.hasFocus() && this.layoutView.visibility == View.VISIBLE) {
            KeyboardHelper.hideKeyboardForView(this.layoutView)
        }
        this.layoutView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Halves the view's alpha while pressed and, on release, restores the alpha saved at press
     * time.
     */
    internal class PressFeedback(jgoView: View, box: JGOBox) {
        private var pressed = false
        private var originalAlpha = 1F

        internal fun applyPressed(view: View, value: Boolean) {
            // Repeated states are ignored, so the alpha is saved only on the first press: 0.8
            // becomes 0.4 and returns to 0.8, never halving again to 0.2.
            if (value == pressed) return
            pressed = value
            if (value) {
                originalAlpha = view.alpha
                view.alpha = originalAlpha / 2
            } else {
                view.alpha = originalAlpha
            }
        }

        /**
         * Both listeners share this instance, so the press from the touch listener and the release
         * from the click listener act on the same saved alpha.
         */
        init {
            jgoView.setOnClickListener(
                BoxClickListener(
                    this,
                    box
                )
            )
            jgoView.setOnTouchListener(PressFeedbackTouchListener(this, jgoView))
        }
    }

    /**
     * Calling this twice does nothing more. Clearing both tags makes boxOf and bindingOf return
     * null for this view, and the flag makes isActive false.
     */
    fun unbind() {
        if (unbound) return
        unbound = true
        this.view.tag = null
        this.view.setTag(R.id.tag_view_interface, null)
    }

    private fun applyLayoutParams(params: ViewGroup.MarginLayoutParams) {
        if (this.isActive.not()) return
        // When the slot has a border wrapper, the params go to it instead of to the outer view.
        if (layout.mViewBorders != null) {
            layout.mViewBorders.bindLayoutParams(params)
        } else {
            layoutView.setLayoutParams(params)
        }
        // For a hidden box, the inner view's padding is set from the box padding, with each side
        // converted from dp to pixels.
        if (box.isHidden) {
            val padding = box.padding
            view.setPadding(
                Dimens.dpToPx(padding.paddingLeft),
                Dimens.dpToPx(padding.paddingTop),
                Dimens.dpToPx(padding.paddingRight),
                Dimens.dpToPx(padding.paddingBottom)
            )
        }
        layoutView.postInvalidate()
    }

    fun collectListeners(
        changedAttribute: JGONodeAttributeKey
    ): Set<BoxViewBinding<BoxT, ViewT>.() -> Unit> {
        // LinkedHashSet keeps the shared appliers before the slot's and drops repeats of the same
        // applier, so each one runs once.
        val listeners = LinkedHashSet<BoxViewBinding<BoxT, ViewT>.() -> Unit>()
        @Suppress("UNCHECKED_CAST")
        (bindings as NodeDefinition<BoxT, ViewT>).collectAppliers(listeners, changedAttribute)
        layout.definition?.collectAppliers(listeners, changedAttribute)
        return listeners
    }

    /**
     * Rebinds this view, and the views of its children, to [newBox] and returns the new binding.
     */
    fun rebind(newBox: JGOBox): BoxViewBinding<*, *> {
        // This binding becomes inactive before the new one is built, so its appliers stop running.
        unbind()
        newBox.scene.destroyBox(newBox)
        @Suppress("UNCHECKED_CAST")
        val binding = (layout as ViewSlot<JGOBox, ViewT>).createImpl(newBox)
        container?.let { container ->
            val usableBoxes = newBox.children.filter { it.isNotEventDriven }

            if (newBox.type == JGOBoxType.INCLUDE) {
                val includeBox = newBox as IncludeBox

                // Attempt to see if this include box can have the other box swapped in
                val childViewHolder = container.getChildAt(0)?.let { child ->
                    bindingOf(child)
                        ?: child.interactionHelper?.viewGroup?.let(::bindingOf)
                }
                // Assumes the old box is also an include box; the cast throws otherwise.
                val oldIncludeBox = box as IncludeBox
                val oldTemplate = oldIncludeBox.parentScene
                val newTemplate = includeBox.parentScene
                // With the same template id, the existing child tree is reused for the new
                // template's root. Otherwise every child view is unbound and removed, then
                // rebuilt, or left empty when there is no new template.
                if (
                    childViewHolder != null &&
                    oldTemplate != null &&
                    newTemplate != null &&
                    newTemplate.templateId == oldTemplate.templateId
                ) {
                    childViewHolder.rebind(newTemplate.rootBox)
                } else {
                    InteractionHelper.unbindTree(container)
                    container.removeAllViews()
                    newTemplate?.let { template ->
                        BoxViewFactory.addChildViews(template.rootBox, container)
                    }
                }
            } else {
                // Index into the usable boxes, advanced only for children that have a binding
                var boxIndex = 0
                // Views without a binding do not advance boxIndex. With children [bound A, plain
                // B, bound C] and one usable box x, A rebinds to x, B is skipped and C is unbound;
                // surplus boxes get no view.
                repeat(container.childCount) { childIndex ->
                    val child = container.getChildAt(childIndex)
                    val childViewHolder = bindingOf(child)
                        ?: child.interactionHelper?.viewGroup?.let(::bindingOf)
                    if (childViewHolder != null) {
                        // Rebind to the corresponding box
                        if (boxIndex < usableBoxes.size) {
                            childViewHolder.rebind(usableBoxes[boxIndex])
                        } else {
                            // No box is left for this view
                            childViewHolder.unbind()
                        }
                        boxIndex++
                    }
                }
            }
        }
        // Callers must keep this returned binding, since this one is now inactive.
        return binding
    }
}
