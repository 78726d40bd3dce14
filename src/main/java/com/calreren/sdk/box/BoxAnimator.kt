/*
 * Tracks two snapshots of a box's top, left, width, height and opacity: topValues for what is
 * shown now and targetValues for where an animation should end. An AnimateStateHolder keeps
 * per-attribute toggle state alongside them. updateFromBox must run first: it fills both snapshots
 * from the box bounds and view holder, resets the toggle state, and cascades to children and the
 * scene's root box. animate then writes only the target snapshot. animateExpando derives that
 * target from the child extent, and during toggles resolveAttribute refreshes the current snapshot
 * from the live box.
 */
package com.calreren.sdk.box

import com.calreren.sdk.actiondata.JGOADExpando
import com.calreren.sdk.actiondata.JGOADAnimate.AnimateAttribute
import com.calreren.sdk.box.params.AnimateState
import com.calreren.sdk.box.params.AnimateStateHolder
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.util.NumberUtils
import com.calreren.sdk.util.ValueConverter

/**
 * A stateful class for animating box attributes
 */
@Suppress("TooManyFunctions")
class BoxAnimator(private val box: JGOBox) {
    companion object {
        private val TAG = "JGOBoxAnimation"
    }

    // This holds the box values for the currently displaying view
    private var topValues: AnimateState? = null

    // This holds the box values for the target (when animation is complete)
    private var targetValues: AnimateState? = null

    // Toggle tracking
    private var animationParams: AnimateStateHolder? = null

    /**
     * Returns 0.0 until updateFromBox has found a view holder. Position and size are stored as
     * ints, so they come back as whole numbers.
     */
    fun getCurrentValue(attr: AnimateAttribute): Double {
        val values = topValues ?: return 0.0
        return when (attr) {
            AnimateAttribute.ANIMATE_ATTR_TOP -> values.top.toDouble()
            AnimateAttribute.ANIMATE_ATTR_LEFT -> values.left.toDouble()
            AnimateAttribute.ANIMATE_ATTR_WIDTH -> values.width.toDouble()
            AnimateAttribute.ANIMATE_ATTR_HEIGHT -> values.height.toDouble()
            AnimateAttribute.ANIMATE_ATTR_OPACITY -> values.opacity
        }
    }

    /**
     * @return the target value for the attribute
     */
    fun getTargetValue(attr: AnimateAttribute): Double {
        val values = targetValues ?: return 0.0
        return when (attr) {
            AnimateAttribute.ANIMATE_ATTR_TOP -> values.top.toDouble()
            AnimateAttribute.ANIMATE_ATTR_LEFT -> values.left.toDouble()
            AnimateAttribute.ANIMATE_ATTR_WIDTH -> values.width.toDouble()
            AnimateAttribute.ANIMATE_ATTR_HEIGHT -> values.height.toDouble()
            AnimateAttribute.ANIMATE_ATTR_OPACITY -> values.opacity
        }
    }

    /**
     * Updates the animator's from values with values pulled from the box UI
     */
    fun updateFromBox() {
        // Without a view holder, both snapshots keep their previous values, but the toggle state
        // is still reset below. With one, both snapshots start out equal, so nothing is pending
        // until animate changes the target.
        val boxHolder = box.viewHolderValue
        if (boxHolder != null) {
            val top = ValueConverter.asInt(box.bounds.top.value)
            val left = ValueConverter.asInt(box.bounds.left.value)
            val width = ValueConverter.asInt(box.bounds.width.value)
            val height = ValueConverter.asInt(box.bounds.height.value)
            topValues = AnimateState(left, top, width, height, boxHolder.alpha.toDouble())
            targetValues = AnimateState(left, top, width, height, boxHolder.alpha.toDouble())
        }
        // A fresh holder discards any toggle bookkeeping from earlier animations.
        animationParams = AnimateStateHolder()

        // Update children
        if (box.children.size > 0) {
            // The children collection is locked while iterating. Only children for which
            // isNotEventDriven is true are refreshed, each through its own animator.
            synchronized(box.children) {
                for (child in box.children) {
                    if (child.isNotEventDriven) {
                        child.observer.updateFromBox()
                    }
                }
            }
        }

        // Refresh the scene's root box
        val scene = box.parentScene
        @Suppress("IfThenToSafeAccess")
        if (scene != null) {
            // The scene root's animator is refreshed after this box and its children.
            scene.rootBox.observer.updateFromBox()
        }
    }

    /**
     * Animates the view to the specified values
     *
     * @param animateAttr The attribute to animate
     * @param toValue     The value to animate to
     * @param fromValue   An optional value to animate from
     * @param isToggle    Whether to use the toggle state or not
     */
    @Suppress("ComplexMethod")
    fun animate(animateAttr: AnimateAttribute, fromValue: Double, toValue: Double, isToggle: Boolean) {
        var toValue = toValue
        var fromValue = fromValue

        // Toggle mode relies on animationParams, which only updateFromBox creates. If the
        // attribute is reported as toggled, the box's live value is re-read and recorded with
        // initOrigValue, and the caller's toValue is kept. Otherwise the live value is re-read
        // into topValues, and toValue is replaced with the value getOrigValue returned before
        // either branch. The toggle flag is flipped in both cases.
        if (isToggle) {
            val isCurrentlySwapped: Boolean = animationParams!!.isToggled(animateAttr)
            val toggleValue: Double = animationParams!!.getOrigValue(animateAttr)
            if (isCurrentlySwapped) {
                fromValue = resolveAttribute(animateAttr, fromValue, false)
                animationParams!!.initOrigValue(animateAttr, fromValue)
            } else {
                resolveAttribute(animateAttr, fromValue, true)
                toValue = toggleValue
            }
            animationParams!!.toggle(animateAttr)
        }
        // The toggle bookkeeping above happens even when there is no target snapshot yet. Only the
        // target is written here; position and size are truncated to ints (12.9 becomes 12), while
        // opacity keeps its double.
        val boxAnimatingToState = targetValues ?: return
        when (animateAttr) {
            AnimateAttribute.ANIMATE_ATTR_TOP -> {
                boxAnimatingToState.top = toValue.toInt()
            }
            AnimateAttribute.ANIMATE_ATTR_LEFT -> {
                boxAnimatingToState.left = toValue.toInt()
            }
            AnimateAttribute.ANIMATE_ATTR_WIDTH -> {
                boxAnimatingToState.width = toValue.toInt()
            }
            AnimateAttribute.ANIMATE_ATTR_HEIGHT -> {
                boxAnimatingToState.height = toValue.toInt()
            }
            AnimateAttribute.ANIMATE_ATTR_OPACITY -> {
                boxAnimatingToState.opacity = toValue
            }
        }
    }

    /**
     * Each local reader takes the box's current value, copies it into topValues so the shown
     * snapshot matches the box, and returns it as a double. topValues must already exist, and
     * opacity also needs a view holder.
     */
    private fun resolveAttribute(animateAttr: AnimateAttribute, fromValue: Double, isToggle: Boolean): Double {
        fun boxRelativeLeft(): Double {
            val value = box.bounds.left.intValue.toDouble()
            topValues!!.left = value.toInt()
            return value
        }
        fun boxRelativeTop(): Double {
            val value = box.bounds.top.intValue.toDouble()
            topValues!!.top = value.toInt()
            return value
        }
        fun boxRelativeWidth(): Double {
            val value = box.bounds.width.intValue.toDouble()
            topValues!!.width = value.toInt()
            return value
        }
        fun boxRelativeHeight(): Double {
            val value = box.bounds.height.intValue.toDouble()
            topValues!!.height = value.toInt()
            return value
        }
        fun boxRelativeOpacity(): Double {
            val boxHolder = box.viewHolderValue!!
            val value = boxHolder.alpha.toDouble()
            topValues!!.opacity = value
            return value
        }
        // Both cases take the start value from the box
        when {
            isToggle || !NumberUtils.isValid(fromValue) -> return when (animateAttr) {
                AnimateAttribute.ANIMATE_ATTR_LEFT -> boxRelativeLeft()
                AnimateAttribute.ANIMATE_ATTR_TOP -> boxRelativeTop()
                AnimateAttribute.ANIMATE_ATTR_WIDTH -> boxRelativeWidth()
                AnimateAttribute.ANIMATE_ATTR_HEIGHT -> boxRelativeHeight()
                AnimateAttribute.ANIMATE_ATTR_OPACITY -> boxRelativeOpacity()
            }
            else -> return when (animateAttr) {
                AnimateAttribute.ANIMATE_ATTR_LEFT -> boxRelativeLeft()
                AnimateAttribute.ANIMATE_ATTR_TOP -> boxRelativeTop()
                AnimateAttribute.ANIMATE_ATTR_WIDTH -> boxRelativeWidth()
                AnimateAttribute.ANIMATE_ATTR_HEIGHT -> boxRelativeHeight()
                AnimateAttribute.ANIMATE_ATTR_OPACITY -> boxRelativeOpacity()
            }
        }
    }

    /**
     * OPEN targets the largest child extent along the axis, taken as an int, while any other
     * behaviour targets 0. A vertical OPEN with a Y extent of 240 animates the height toward 240.
     */
    fun animateExpando(data: JGOADExpando) {
        val expandoVertically = data.axis == JGOADExpando.ExpandoAxis.VERTICAL
        val attr = JGONodeAttribute.createAttribute(
            box,
            JGONodeAttributeValueType.NA_VT_DOUBLE,
            null,
            if (data.behaviour == JGOADExpando.ExpandoBehaviour.OPEN)
                if (expandoVertically) ValueConverter.asInt(box.maxChildExtentYAttr.value) else ValueConverter.asInt(box.maxChildExtentXAttr.value)
            else 0.0,
            JGONodeAttributeKey.BOX_ANIMATE_TO_VALUE
        )
        // Vertical expandos animate height and all others animate width. The TOGGLE behaviour
        // switches animate into toggle mode.
        animate(
            if (expandoVertically) AnimateAttribute.ANIMATE_ATTR_HEIGHT else AnimateAttribute.ANIMATE_ATTR_WIDTH,
            Double.NaN,
            ValueConverter.asDouble(attr.value),
            data.behaviour == JGOADExpando.ExpandoBehaviour.TOGGLE
        )
    }
}
