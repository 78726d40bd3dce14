/*
 * Bridges a ValueAnimator to AnimationController.setBoxValue for one box and one attribute,
 * passing each frame's value.
 */
package com.calreren.sdk.ui.animation

import android.animation.ValueAnimator
import com.calreren.sdk.actiondata.JGOADAnimate
import com.calreren.sdk.box.JGOBox

/**
 * Writes each animated value to the box attribute being animated.
 */
internal class BoxAnimationUpdateListener(
    private val controller: AnimationController,
    private val box: JGOBox,
    private val attribute: JGOADAnimate.AnimateAttribute
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, as one built with ofFloat does. Any other type
        // throws here. The value is widened to Double for the controller.
        controller.setBoxValue(box, attribute, (animation.animatedValue as Float).toDouble())
    }
}
