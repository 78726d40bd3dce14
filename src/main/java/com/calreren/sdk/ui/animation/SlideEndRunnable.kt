/*
 * Calls finishSceneSwitch on the new scene's loader with the listener's scene switch, completing a
 * slide switch when it runs.
 */
package com.calreren.sdk.ui.animation

/**
 * Finishes a switch that is not animated, after the incoming view's animation has ended.
 */
internal class SlideEndRunnable(private val listener: SlideEndListener) : Runnable {
    override fun run() {
        listener.sceneSwitch.newScene.sceneLoader.finishSceneSwitch(listener.sceneSwitch)
    }
}
