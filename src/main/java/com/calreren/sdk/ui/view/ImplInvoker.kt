package com.calreren.sdk.ui.view

import android.view.View
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * This class satisfies the interface required by the functional parameter that
 * must be specified when creating an instance of [NodeDefinition].
 *
 * It's intended purpose is to call the "applier" functional parameters
 * supplied to [NodeAttributeBinder.bindAttributes] and to pass the specified
 * implementation along to it. That is, it ignores the `attributes` parameter
 * and the result of that is that as a consequence, all the lambdas are run
 * such that all their defined behavior is applied to the implementation that
 * is passed
 */
internal class ImplInvoker<BoxT : JGOBox, ViewT : View>(
    private val impl: BoxViewBinding<BoxT, ViewT>
) : NodeAttributeBinder<BoxT, ViewT> {
    /**
     * Ignores attributes and runs applier at once, so applyTo executes every applier in the block.
     */
    override fun bindAttributes(
        vararg attributes: JGONodeAttributeKey,
        applier: BoxViewBinding<BoxT, ViewT>.() -> Unit
    ) {
        applier.invoke(impl)
    }
}
