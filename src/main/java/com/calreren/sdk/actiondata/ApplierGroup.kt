/*
 * Holds a set of callbacks for one box and runs them against the box's view holder, doing nothing
 * when the box is destroyed or has no holder. Groups for equal boxes can merge into one.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.ui.view.BoxViewBinding

internal class ApplierGroup(
    val box: JGOBox,
    private val appliers: MutableSet<(BoxViewBinding<*, *>) -> Unit>
) {
    constructor(box: JGOBox, attr: JGONodeAttribute) : this(
        box,
        box.viewHolderValue
            ?.let { it.collectListeners(attr.key) } as MutableSet<(BoxViewBinding<*, *>) -> Unit>?
            ?: LinkedHashSet()
    )

    fun applyAll() {
        if (box.isDestroyed) {
            return
        }
        box.viewHolderValue?.let { viewHolder ->
            appliers.forEach { it(viewHolder) }
        }
    }

    val hasNoAppliers get() = appliers.isEmpty()

    /**
     * Returns false and changes nothing when the boxes differ. Because the callbacks sit in a set,
     * ones already present are not added twice.
     */
    fun mergeFrom(other: ApplierGroup): Boolean {
        if (this === other) {
            return true
        }
        if (box == other.box) {
            appliers.addAll(other.appliers)
            return true
        }
        return false
    }
}
