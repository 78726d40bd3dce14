/*
 * Ends the outgoing half of a fade. For a non-animated switch it posts SceneFadeOutRunnable with
 * zeroDuration on the current thread's looper. An animated switch takes no action here.
 */
package com.calreren.sdk.ui.animation

import android.animation.Animator
import android.os.Handler
import com.calreren.sdk.infra.SceneNavigator

internal class SceneFadeOutListener(val sceneSwitch: SceneNavigator.SceneSwitch) :
  Animator.AnimatorListener {

  override fun onAnimationEnd(animation: Animator) {
    if (!this.sceneSwitch.animated) {
      Handler().postDelayed(SceneFadeOutRunnable(this), AnimationController.zeroDuration)
    }
  }

  override fun onAnimationCancel(animation: Animator) {}

  override fun onAnimationRepeat(animation: Animator) {}

  override fun onAnimationStart(animation: Animator) {}
}
