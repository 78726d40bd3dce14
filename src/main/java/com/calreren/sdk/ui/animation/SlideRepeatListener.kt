/*
 * Watches the outgoing slide animation and reacts only to its first repeat. For a non-animated
 * switch that has a fromView, it posts SlideRepeatRunnable.
 */
package com.calreren.sdk.ui.animation

import android.os.Handler
import android.view.animation.Animation
import com.calreren.sdk.infra.SceneNavigator

internal class SlideRepeatListener(val sceneSwitch: SceneNavigator.SceneSwitch) :
  Animation.AnimationListener {
  /**
   * Once set, later repeats return early, so the runnable is posted at most once.
   */
  private var started: Boolean = false

  override fun onAnimationRepeat(animation: Animation) {
    if (this.started) {
      return
    }
    this.started = true
    if (!this.sceneSwitch.animated && this.sceneSwitch.fromView != null) {
      Handler().postDelayed(SlideRepeatRunnable(this), AnimationController.zeroDuration)
    }
  }

  override fun onAnimationEnd(animation: Animation) {

  }

  override fun onAnimationStart(animation: Animation) {

  }
}
