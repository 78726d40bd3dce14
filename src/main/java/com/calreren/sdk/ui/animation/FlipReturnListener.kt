/*
 * Watches the incoming half of a flip and, when it ends, finishes the scene switch held by its
 * FlipStartListener. The other callbacks do nothing.
 */
package com.calreren.sdk.ui.animation

import android.animation.Animator

internal class FlipReturnListener(private val flip: FlipStartListener) : Animator.AnimatorListener {
  override fun onAnimationEnd(animator: Animator) {
    this.flip.sceneSwitch.newScene.sceneLoader.finishSceneSwitch(this.flip.sceneSwitch)
  }

  override fun onAnimationCancel(animator: Animator) {}

  override fun onAnimationRepeat(animator: Animator) {}

  override fun onAnimationStart(animator: Animator) {}
}
