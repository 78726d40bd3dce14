/*
 * When a box attribute animation ends, clears the interaction-busy flag and completes the queued
 * action so the action queue can move on.
 */
package com.calreren.sdk.ui.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.calreren.sdk.actiondata.ActionData
import com.calreren.sdk.box.JGOBox

internal class BoxAnimationEndListener(private val box: JGOBox, private val data: ActionData) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        this.box.scene.sceneLoader.interactionState.isInteractionBusy = false
        this.box.scene.sceneLoader.actionQueue.complete(this.data)
    }
}
