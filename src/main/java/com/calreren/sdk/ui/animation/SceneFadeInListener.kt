/*
 * Ends the incoming half of a fade. An animated switch finishes directly. Otherwise
 * SceneFadeInRunnable is posted with zeroDuration on the current thread's looper, so it runs after
 * this callback returns.
 */
package com.calreren.sdk.ui.animation

import android.animation.Animator
import android.os.Handler
import com.calreren.sdk.infra.SceneNavigator

internal class SceneFadeInListener(val sceneSwitch: SceneNavigator.SceneSwitch) :
  Animator.AnimatorListener {
  override fun onAnimationEnd(animation: Animator) {
    if (this.sceneSwitch.animated) {
      this.sceneSwitch.newScene.sceneLoader.finishSceneSwitch(this.sceneSwitch)
    } else {
      Handler().postDelayed(SceneFadeInRunnable(this), AnimationController.zeroDuration)
    }
  }

  override fun onAnimationCancel(animation: Animator) {}

  override fun onAnimationRepeat(animation: Animator) {}

  override fun onAnimationStart(animation: Animator) {}
}
