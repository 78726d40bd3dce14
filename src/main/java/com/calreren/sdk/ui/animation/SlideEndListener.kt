/*
 * Finishes a slide switch when the incoming view's animation ends. An animated switch finishes
 * directly; otherwise SlideEndRunnable is posted to the current looper.
 */
package com.calreren.sdk.ui.animation

import android.os.Handler
import android.view.animation.Animation
import com.calreren.sdk.infra.SceneNavigator

internal class SlideEndListener(val sceneSwitch: SceneNavigator.SceneSwitch) :
  Animation.AnimationListener {
  /**
   * Guards against a repeated end callback, so the switch is finished or posted at most once per
   * listener.
   */
  private var finished: Boolean = false

  override fun onAnimationEnd(animation: Animation) {
    if (this.finished) {
      return
    }
    this.finished = true
    if (this.sceneSwitch.animated) {
      this.sceneSwitch.newScene.sceneLoader.finishSceneSwitch(this.sceneSwitch)
    } else {
      Handler().postDelayed(SlideEndRunnable(this), AnimationController.zeroDuration)
    }
  }

  override fun onAnimationRepeat(animation: Animation) {

  }

  override fun onAnimationStart(animation: Animation) {

  }
}
