/*
 * Opens, closes or toggles an expandable box along one axis. Axis and behaviour are parsed once
 * from positions 0 and 1, while the target box at position 2 is looked up on each access. execute
 * tells the box's observer first and then starts the animation through the context animator. If no
 * box is found, it completes the action straight away.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.util.JsonEquality

class JGOADExpando(private val params: ADParameters) : ActionData(params) {
    enum class ExpandoAxis {
        VERTICAL,
        HORIZONTAL;

        companion object {
            fun parse(str: String?): ExpandoAxis {
                // Null, empty and any value that does not match "horizontal" give VERTICAL.
                return if (str == null || str.isEmpty()) {
                    VERTICAL
                } else {
                    if (JsonEquality.equalsCaseSensitive("horizontal", str, true)) {
                        HORIZONTAL
                    } else {
                        VERTICAL
                    }
                }
            }
        }
    }

    enum class ExpandoBehaviour {
        TOGGLE,
        OPEN,
        CLOSE;

        companion object {
            fun parse(str: String?): ExpandoBehaviour {
                // Only "open" and "close" choose a fixed state; everything else, including null or
                // empty, toggles.
                return if (str == null || str.isEmpty()) {
                    TOGGLE
                } else {
                    if (JsonEquality.equalsCaseSensitive("open", str, true)) {
                        OPEN
                    } else {
                        if (JsonEquality.equalsCaseSensitive("close", str, true)) {
                            CLOSE
                        } else {
                            TOGGLE
                        }
                    }
                }
            }
        }
    }

    val axis = ExpandoAxis.parse(params.getStringAt(0))
    val behaviour = ExpandoBehaviour.parse(params.getStringAt(1))
    val targetBox: JGOBox? get() = params.getBoxAt(2)

    override val typeName get() = "EXPANDO>$targetBox"

    override fun equals(other: Any?) =
        other is JGOADExpando &&
                params == other.params &&
                super.equals(other)

    override fun execute(context: ActionContext) {
        // A missing box completes the action and returns, so nothing is animated.
        val box = targetBox ?: let {
            context.actionQueue.complete(this)
            return
        }
        box.observer.animateExpando(this)
        context.animator.animateExpando(box, this)
    }

    companion object {
        private const val TYPE_NAME = "ADExpando"
    }
}
