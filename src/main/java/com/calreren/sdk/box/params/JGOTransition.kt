/*
 * Defines the screen transition kinds, parses them from strings, and builds the animation pairs
 * that play them. fromString maps trimmed names to a value and reverse gives the opposite
 * direction. The two factory methods return a Pair whose outAnim drives the leaving view and whose
 * inAnim drives the entering one. Slide kinds load view animations from resources, while flip
 * kinds build property animators on rotationX or rotationY. Each factory accepts only its own
 * kinds and throws IllegalArgumentException for the rest.
 */
package com.calreren.sdk.box.params

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import com.calreren.sdk.R
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

enum class JGOTransition {
    TT_NONE,
    TT_FADE,
    TT_SLIDE_LEFT,
    TT_SLIDE_RIGHT,
    TT_SLIDE_UP,
    TT_SLIDE_DOWN,
    TT_FLIP_LEFT,
    TT_FLIP_RIGHT,
    TT_FLIP_UP,
    TT_FLIP_DOWN;

    /**
     * Swaps the direction of slides and flips, while TT_NONE and TT_FADE map to themselves. The
     * when lists every value, so adding a new value stops this from compiling until it is mapped.
     */
    fun reverse(): JGOTransition {
        return when (this) {
            TT_NONE -> TT_NONE
            TT_FADE -> TT_FADE
            TT_SLIDE_LEFT -> TT_SLIDE_RIGHT
            TT_SLIDE_RIGHT -> TT_SLIDE_LEFT
            TT_FLIP_LEFT -> TT_FLIP_RIGHT
            TT_FLIP_RIGHT -> TT_FLIP_LEFT
            TT_FLIP_DOWN -> TT_FLIP_UP
            TT_FLIP_UP -> TT_FLIP_DOWN
            TT_SLIDE_DOWN -> TT_SLIDE_UP
            TT_SLIDE_UP -> TT_SLIDE_DOWN
        }
    }

    /**
     * Holds the leaving and entering animations; inside this enum the name shadows kotlin.Pair.
     */
    data class Pair<out T>(
            val outAnim: T,
            val inAnim: T)

    companion object {
        /**
         * Duration in ms of every flip animator.
         */
        private const val FLIP_DURATION = 200L

        /**
         * Slide names accept both snake_case and camelCase, but flips accept only snake_case. No
         * key maps to TT_NONE, so "none" reaches it through the fallback.
         */
        private val mTransitionMappings = mapOf(
                "fade" to TT_FADE,
                "slide_left" to TT_SLIDE_LEFT,
                "slideLeft" to TT_SLIDE_LEFT,
                "slide_right" to TT_SLIDE_RIGHT,
                "slideRight" to TT_SLIDE_RIGHT,
                "slide_up" to TT_SLIDE_UP,
                "slideUp" to TT_SLIDE_UP,
                "slide_down" to TT_SLIDE_DOWN,
                "slideDown" to TT_SLIDE_DOWN,
                "flip_down" to TT_FLIP_DOWN,
                "flip_left" to TT_FLIP_LEFT,
                "flip_right" to TT_FLIP_RIGHT,
                "flip_up" to TT_FLIP_UP
        )

        fun fromString(type: String?): JGOTransition {
            if (type.isNullOrBlank()) {
                return TT_NONE
            }

            // The lookup is case-sensitive after trimming: " slideUp " gives TT_SLIDE_UP, while
            // "SLIDE_UP" gives TT_NONE.
            return mTransitionMappings[type.trim()] ?: TT_NONE
        }

        @JvmStatic
        fun getSlideAnimationsByTransition(transition: JGOTransition, context: Context): Pair<Animation> {
            // Each call loads new Animation objects from the resources.
            val animations = when (transition) {
                TT_SLIDE_UP -> Pair(
                        AnimationUtils.loadAnimation(context, R.anim.jgo_slide_up_out),
                        AnimationUtils.loadAnimation(context, R.anim.jgo_slide_up_in))
                TT_SLIDE_DOWN -> Pair(
                        AnimationUtils.loadAnimation(context, R.anim.jgo_slide_down_out),
                        AnimationUtils.loadAnimation(context, R.anim.jgo_slide_down_in))
                TT_SLIDE_LEFT -> Pair(
                        AnimationUtils.loadAnimation(context, R.anim.jgo_slide_left_out),
                        AnimationUtils.loadAnimation(context, R.anim.jgo_slide_left_in))
                TT_SLIDE_RIGHT -> Pair(
                        AnimationUtils.loadAnimation(context, R.anim.jgo_slide_right_out),
                        AnimationUtils.loadAnimation(context, R.anim.jgo_slide_right_in))
                else -> throw IllegalArgumentException()
            }
            // Both animations get the same easing, which replaces any interpolator set by the
            // resource.
            animations.outAnim.interpolator = FastOutSlowInInterpolator()
            animations.inAnim.interpolator = FastOutSlowInInterpolator()
            return animations
        }

        @JvmStatic
        fun getFlipAnimationsByTransition(
                transition: JGOTransition,
                fromView: View?,
                toView: View
        ): Pair<ObjectAnimator> {
            // The leaving view turns from 0 to edge-on (±90°), and the entering view turns from
            // the opposite edge-on angle back to 0. For TT_FLIP_DOWN, outAnim goes 0 → −90 and
            // inAnim goes 90 → 0 on rotationX. Neither animator is started or chained here.
            return when (transition) {
                TT_FLIP_DOWN -> Pair(
                        createFlipAnimator(fromView, "rotationX", 0f, -90f),
                        createFlipAnimator(toView, "rotationX", 90f, 0f))
                TT_FLIP_UP -> Pair(
                        createFlipAnimator(fromView, "rotationX", 0f, 90f),
                        createFlipAnimator(toView, "rotationX", -90f, 0f))
                TT_FLIP_LEFT -> Pair(
                        createFlipAnimator(fromView, "rotationY", 0f, 90f),
                        createFlipAnimator(toView, "rotationY", -90f, 0f))
                TT_FLIP_RIGHT -> Pair(
                        createFlipAnimator(fromView, "rotationY", 0f, -90f),
                        createFlipAnimator(toView, "rotationY", 90f, 0f))
                else -> throw IllegalArgumentException()
            }
        }

        /**
         * Linear timing over FLIP_DURATION; a null target is passed on to ObjectAnimator
         * unchanged.
         */
        private fun createFlipAnimator(target: View?, type: String, start: Float, end: Float): ObjectAnimator {
            return ObjectAnimator.ofFloat(target, type, start, end).apply {
                duration = FLIP_DURATION
                interpolator = LinearInterpolator()
            }
        }
    }
}
