/*
 * Keeps one process-wide handle on the running Unity player. JGOUnityPlayerActivity calls attach
 * in onCreate and detach in onDestroy, and other code reaches the player through getInstance,
 * which is null while no activity holds one. UnityStartType names how Unity is started and travels
 * as event data from UnityLauncher.
 */
package com.calreren.sdk.unity

import com.unity3d.player.UnityPlayer

/**
 * Reaches the Unity player of the running JGOUnityPlayerActivity. There is an instance only while
 * that activity holds a player.
 */
class JGOUnityHandler private constructor(private val unityPlayer: UnityPlayer) {
    enum class UnityStartType {
        STANDARD
    }

    fun pause() {
        // Forwards straight to the player; callers must first check getInstance for null.
        unityPlayer.pause()
    }

    companion object {
        // Set and cleared on the main thread; read from Unity's thread when it returns to native.
        @Volatile
        private var instance: JGOUnityHandler? = null

        @JvmStatic
        fun getInstance(): JGOUnityHandler? = instance

        internal fun attach(unityPlayer: UnityPlayer) {
            // Replaces any earlier handler, so the most recently created activity's player wins.
            instance = JGOUnityHandler(unityPlayer)
        }

        /**
         * Clears the instance only if it still belongs to this player, so a newer activity's
         * handler stays.
         */
        internal fun detach(unityPlayer: UnityPlayer) {
            // The comparison is by identity. An older activity destroyed after a newer one
            // attached finds a different player and leaves the newer handler in place.
            if (instance?.unityPlayer === unityPlayer) {
                instance = null
            }
        }
    }
}
