/*
 * Clears the interaction-busy flag when an annulus node animation ends. No queued action is
 * completed.
 */
package com.calreren.sdk.ui.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.calreren.sdk.box.AnnulusBox

internal class NodeAnimationEndListener(private val box: AnnulusBox) : AnimatorListenerAdapter() {
  override fun onAnimationEnd(animation: Animator) {
    this.box.scene.sceneLoader.interactionState.isInteractionBusy = false
  }
}
