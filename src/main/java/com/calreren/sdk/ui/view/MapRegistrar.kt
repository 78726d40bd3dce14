package com.calreren.sdk.ui.view

import android.view.View
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * This class satisfies the interface required by the functional parameter that
 * must be specified when creating an instance of [NodeDefinition].
 *
 * It's intended purpose is to take the "applier" functional parameters
 * that are passed to [NodeAttributeBinder.bindAttributes] and register
 * them in a map that associates them with each node attribute name that is
 * also passed.
 *
 * The result is that when the resulting [NodeDefinition] is later used
 * to reactively propagate node attribute changes to their implementations,
 * only the functional parameters registered for the node definitions that
 * are relevant to the attribute being changed will be triggered rather
 * than having to trigger all possible registered functional parameters
 * unconditionally
 */
internal class MapRegistrar<BoxT : JGOBox, ViewT : View>(
    private val registry: MutableMap<
            JGONodeAttributeKey,
            MutableSet<(BoxViewBinding<BoxT, ViewT>) -> Unit>
        >
) : NodeAttributeBinder<BoxT, ViewT> {
    /**
     * One applier may be registered under several attributes. The set stops the same lambda
     * instance from being added twice for one key.
     */
    override fun bindAttributes(
        vararg attributes: JGONodeAttributeKey,
        applier: BoxViewBinding<BoxT, ViewT>.() -> Unit
    ) {
        // An empty attribute array registers nothing, so that applier only runs through applyTo.
        attributes.forEach { attribute ->
            registry
                .getOrPut(attribute, { mutableSetOf() })
                .add(applier)
        }
    }
}
