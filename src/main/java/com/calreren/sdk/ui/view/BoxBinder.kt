/*
 * Contract for binders of one box type: each builds the view for its box, inserts it into the
 * parent and returns the binding.
 */
package com.calreren.sdk.ui.view

import android.view.ViewGroup
import com.calreren.sdk.box.JGOBox

/**
 * Makes the view of a box, adds it to the parent at the given index (-1 appends) and binds the box
 * to it.
 */
interface BoxBinder<BoxT : JGOBox> {
    fun createBoxView(box: BoxT, parentView: ViewGroup, index: Int): BoxViewBinding<*, *>
}
