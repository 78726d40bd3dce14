/*
 * Plays a cached audio asset through the sound manager of the scene that owns this action's box.
 * PLAY_COUNT is passed to play, defaulting to 1. A blank asset name, an uncached file or a missing
 * scene skip playback silently, and the action is completed on the queue in every case.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.network.EagerFileCache

internal class JGOADPlayAudio(private val params: ADParameters) : ActionData(params) {
    internal enum class Parameters {
        AUDIO_FILE_NAME,
        PLAY_COUNT
    }

    companion object {
        private val TAG = JGOADPlayAudio::class.java.simpleName
    }

    override fun execute(context: ActionContext) {
        val assetId = this.params.getStringParam(Parameters.AUDIO_FILE_NAME)
        if (!assetId.isNullOrBlank()) {
            val scene = this.box?.scene
            // Only a file already in the eager cache's AUDIO scope can be played; nothing is
            // fetched here.
            val filePath = context.eagerFileCache.getCachedPath(assetId, EagerFileCache.Scope.AUDIO)
            if (!filePath.isNullOrBlank() && scene != null) {
                scene.soundManager.play(filePath, this.params.getIntParam(Parameters.PLAY_COUNT, 1))
            }
        }
        context.actionQueue.complete(this)
    }
}
