/*
 * Animates one numeric property of a target box from one value to another. The attribute and
 * easing are parsed once at construction from positions 1 and 5. The box and the from and to
 * values are read from the parameters again on every access. execute hands the action to both the
 * box's observer and the context animator, or completes it at once when there is nothing to
 * animate.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox

class JGOADAnimate(private val params: ADParameters) : ActionData(params) {
    enum class AnimateEasing {
        LINEAR,
        EASE_IN,
        EASE_OUT,
        EASE_IN_OUT;

        companion object {
            /**
             * Null and any unrecognised name both fall back to EASE_IN_OUT, so only the three
             * listed names pick another curve.
             */
            fun parse(str: String?) = if (str == null) {
                EASE_IN_OUT
            } else {
                when (str) {
                    "easeInQuad" -> EASE_IN
                    "linear" -> LINEAR
                    "easeOutQuad" -> EASE_OUT
                    else -> EASE_IN_OUT
                }
            }
        }
    }

    enum class AnimateAttribute {
        ANIMATE_ATTR_LEFT,
        ANIMATE_ATTR_TOP,
        ANIMATE_ATTR_WIDTH,
        ANIMATE_ATTR_HEIGHT,
        ANIMATE_ATTR_OPACITY;

        companion object {
            /**
             * Any other string, including null as well as "height", maps to the height attribute.
             */
            fun parse(str: String?) = when (str) {
                "left" -> ANIMATE_ATTR_LEFT
                "top" -> ANIMATE_ATTR_TOP
                "width" -> ANIMATE_ATTR_WIDTH
                "opacity" -> ANIMATE_ATTR_OPACITY
                else -> ANIMATE_ATTR_HEIGHT
            }
        }
    }

    val attribute = AnimateAttribute.parse(params.getStringAt(1))

    val targetBox: JGOBox?
        get() = params.getBoxAt(0)

    val from: Double
        get() = params.getDouble(2, 0.0)

    val to: Double
        get() = params.getDouble(3, 0.0)

    // Duration is given in milliseconds
    val duration get() = params.getDouble(4, 0.0) / 1000
    val easing = AnimateEasing.parse(params.getStringAt(5))
    private val repeat = params.getBoolean(6)

    override val typeName get() = "ANIMATE>$targetBox"

    override fun equals(other: Any?) =
        other is JGOADAnimate && params == other.params && super.equals(other)

    override fun execute(context: ActionContext) {
        // NaN endpoints cannot be interpolated, so the action completes without animating.
        if (to.isNaN() || from.isNaN()) {
            context.actionQueue.complete(this)
        } else {
            (targetBox ?: let {
                context.actionQueue.complete(this)
                return
            }).let {
                it.observer.animate(attribute, from, to, repeat)
                context.animator.animateBox(it, this)
            }
        }
    }

    companion object {
        private const val TAG = "ADAnimate"
    }
}
