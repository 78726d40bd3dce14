/*
 * Keeps a toggle flag and an original value for each of five animated attributes (left, top,
 * width, height, opacity). getState routes each attribute to its own MutableState. toggle flips
 * the flag, which starts as true. initOrigValue records a value only while the stored value is
 * still negative.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.actiondata.JGOADAnimate.AnimateAttribute
import com.calreren.sdk.actiondata.JGOADAnimate.AnimateAttribute.*

class AnimateStateHolder {
    private val top: MutableState = MutableState()
    private val left: MutableState = MutableState()
    private val width: MutableState = MutableState()
    private val height: MutableState = MutableState()
    private val opacity: MutableState = MutableState()

    fun toggle(attribute: AnimateAttribute) {
        getState(attribute).let { it.toggleIsOpen = !it.toggleIsOpen }
    }

    fun getOrigValue(attribute: AnimateAttribute) = getState(attribute).origValue
    fun isToggled(attribute: AnimateAttribute) = getState(attribute).toggleIsOpen

    // Example: calls with 40.0 and then 60.0 leave 40.0 stored. A first call with a negative value
    // keeps the slot open, so a later call can still set it.
    fun initOrigValue(attribute: AnimateAttribute, value: Double) {
        getState(attribute).let {
            if (it.origValue < 0) {
                it.origValue = value
            }
        }
    }

    // There is no else branch, so a new AnimateAttribute needs its own branch here before this
    // will compile.
    fun getState(which: AnimateAttribute): MutableState {
        return when (which) {
            ANIMATE_ATTR_LEFT -> left
            ANIMATE_ATTR_TOP -> top
            ANIMATE_ATTR_WIDTH -> width
            ANIMATE_ATTR_HEIGHT -> height
            ANIMATE_ATTR_OPACITY -> opacity
        }
    }

    data class MutableState(
        var toggleIsOpen: Boolean = true,
        var origValue: Double = -1.0,
    ) {
        override fun toString() = "State(toggleIsOpen=$toggleIsOpen, origValue=$origValue)"
    }
}
