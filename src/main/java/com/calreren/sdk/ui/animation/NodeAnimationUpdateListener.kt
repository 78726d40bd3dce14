/*
 * Bridges a ValueAnimator to AnimationController.setNodeValue for one annulus box and one
 * attribute key, passing each frame's value.
 */
package com.calreren.sdk.ui.animation

import android.animation.ValueAnimator
import com.calreren.sdk.box.AnnulusBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * Writes each animated value to the annulus attribute being animated.
 */
internal class NodeAnimationUpdateListener(
    private val controller: AnimationController,
    private val box: AnnulusBox,
    private val key: JGONodeAttributeKey
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, or this cast throws. The value is widened to
        // Double for the controller.
        controller.setNodeValue(box, key, (animation.animatedValue as Float).toDouble())
    }
}
