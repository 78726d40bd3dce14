/*
 * Runs when the outgoing half of a flip ends. It hides the old view, shows the new one and starts
 * the incoming animator with a decelerating interpolator. FlipReturnListener is attached to that
 * animator so it finishes the switch afterwards.
 */
package com.calreren.sdk.ui.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import com.calreren.sdk.infra.SceneNavigator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

/**
 * sceneSwitch is public because FlipReturnListener reads it through this listener.
 */
internal class FlipStartListener(
  val sceneSwitch: SceneNavigator.SceneSwitch,
  private val animator: ObjectAnimator
) : Animator.AnimatorListener {
  override fun onAnimationEnd(animation: Animator) {
    // With no fromView, only the new view is shown.
    if (this.sceneSwitch.fromView != null) {
      this.sceneSwitch.fromView.setVisibility(View.INVISIBLE)
    }
    this.sceneSwitch.toView.setVisibility(View.VISIBLE)
    this.animator.setInterpolator(LinearOutSlowInInterpolator())
    this.animator.addListener(FlipReturnListener(this))
    this.animator.start()
  }

  override fun onAnimationCancel(animation: Animator) {}

  override fun onAnimationRepeat(animation: Animator) {}

  override fun onAnimationStart(animation: Animator) {}
}
