/*
 * Wraps a binder block in a NodeDefinition, whose construction runs the block immediately to
 * register appliers per attribute.
 */
package com.calreren.sdk.ui.view

import android.view.View
import com.calreren.sdk.box.JGOBox

internal fun <BoxT : JGOBox, ViewT : View> createNodeDefinition(
    fn: NodeAttributeBinder<BoxT, ViewT>.() -> Unit
): NodeDefinition<BoxT, ViewT> = NodeDefinition(fn)
