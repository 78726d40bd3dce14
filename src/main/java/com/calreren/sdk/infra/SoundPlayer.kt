/*
 * Plays one bundled asset sound at a time, keeping the current MediaPlayer so that the next call
 * can stop and release it.
 */
package com.calreren.sdk.infra

import android.media.MediaPlayer

internal class SoundPlayer(private val appContext: AppContext) {
    companion object
    
    private var player: MediaPlayer? = null

    /**
     * Returns false for a null or empty name, or if any step throws. prepare runs synchronously on
     * the calling thread before playback starts.
     */
    fun playAsset(name: String?): Boolean {
        if (name.isNullOrEmpty()) return false

        try {
            player?.let {
                if (it.isPlaying) {
                    it.stop()
                }
                it.release()
                player = null
            }

            val mediaPlayer = MediaPlayer()
            val descriptor = appContext.application.assets.openFd(name)
            mediaPlayer.setDataSource(descriptor.fileDescriptor, descriptor.startOffset,
                descriptor.length)
            descriptor.close()
            mediaPlayer.prepare()
            mediaPlayer.setVolume(1F, 1F)
            mediaPlayer.start()
            this.player = mediaPlayer
            return true
        } catch (e: Exception) {
            return false
        }
    }
}
