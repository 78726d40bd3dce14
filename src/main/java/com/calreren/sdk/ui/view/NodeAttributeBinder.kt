/*
 * Groups node attribute keys with one applier block, run with the box/view binding as its
 * receiver.
 */
package com.calreren.sdk.ui.view

import android.view.View
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * Binds the given node attribute keys to a block run against the box/view binding.
 */
interface NodeAttributeBinder<BoxT : JGOBox, ViewT : View> {
    fun bindAttributes(
        vararg attributes: JGONodeAttributeKey,
        applier: BoxViewBinding<BoxT, ViewT>.() -> Unit
    )
}
