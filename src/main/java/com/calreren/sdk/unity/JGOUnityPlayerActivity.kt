/*
 * Builds a UnityPlayer as the activity's whole content, full screen by default, and registers it
 * with JGOUnityHandler. Resume, pause and destroy are forwarded to the player. configure changes
 * the full-screen choice only for activities created after the call.
 */
package com.calreren.sdk.unity

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import com.unity3d.player.UnityPlayer

/**
 * Hosts the Unity player view and passes the activity's lifecycle on to it.
 */
class JGOUnityPlayerActivity : Activity() {
    companion object {
        // Read in onCreate, so configure must be called before the activity is started.
        private var fullScreen = true

        @JvmStatic
        fun configure(isFullScreen: Boolean) {
            fullScreen = isFullScreen
        }
    }

    private lateinit var unityPlayer: UnityPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (fullScreen) {
            // Set before setContentView, so the window opens without the status bar.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        unityPlayer = UnityPlayer(this)
        setContentView(unityPlayer)
        // Registered only once the player is the content view.
        JGOUnityHandler.attach(unityPlayer)
    }

    override fun onResume() {
        super.onResume()
        unityPlayer.resume()
    }

    override fun onPause() {
        super.onPause()
        unityPlayer.pause()
    }

    override fun onDestroy() {
        // Detached first, so getInstance stops returning this player before it is torn down.
        JGOUnityHandler.detach(unityPlayer)
        unityPlayer.destroy()
        // The player is destroyed before the activity's own onDestroy runs.
        super.onDestroy()
    }
}
