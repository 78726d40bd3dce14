package com.calreren.sdk.ui.view

import android.view.View
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * The block runs once at construction to index appliers by attribute, then again on each applyTo.
 */
class NodeDefinition<BoxT : JGOBox, ViewT : View>(
    fn: NodeAttributeBinder<BoxT, ViewT>.() -> Unit
) {
    private val definitionFn = fn

    /**
     * LinkedHashMap keeps the attribute keys in registration order.
     */
    private val appliersByAttribute: Map<
        JGONodeAttributeKey,
        Set<(BoxViewBinding<BoxT, ViewT>) -> Unit>
    > = LinkedHashMap<JGONodeAttributeKey, MutableSet<(BoxViewBinding<BoxT, ViewT>) -> Unit>>().also {
        definitionFn(MapRegistrar(it))
    }

    /**
     * The operations that map to the specified [changedAttribute] are added
     * to the [appliers] set.
     */
    fun collectAppliers(
        appliers: MutableSet<(BoxViewBinding<BoxT, ViewT>) -> Unit>,
        changedAttribute: JGONodeAttributeKey
    ) {
        // An attribute with no appliers adds nothing.
        appliersByAttribute[changedAttribute]?.also { appliers.addAll(it) }
    }

    /**
     * Apply all possible attributes to the specified [impl]
     */
    fun applyTo(impl: BoxViewBinding<BoxT, ViewT>) =
        definitionFn(ImplInvoker(impl))
}
