/*
 * Calls finishSceneSwitch on the new scene's loader with the listener's scene switch, completing
 * the switch when the runnable runs.
 */
package com.calreren.sdk.ui.animation

/**
 * Finishes a switch that is not animated, after the incoming view's animation has ended.
 */
internal class SceneFadeInRunnable(private val listener: SceneFadeInListener) : Runnable {
    override fun run() {
        listener.sceneSwitch.newScene.sceneLoader.finishSceneSwitch(listener.sceneSwitch)
    }
}
