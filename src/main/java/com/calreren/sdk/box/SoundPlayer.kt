/*
 * Plays sound files for a scene through a SoundPool that is created on first play, and keeps the
 * ids of the streams it starts. Changes from the audio-enabled observable set every kept stream's
 * volume to 1 or 0, and app lifecycle events go to a SoundBoxLifecycleListener. release frees the
 * pool and cancels both subscriptions, and after that ensurePool never builds a new pool. A sound
 * that has not finished loading starts when loadCallbacks reports its sound id. Shared state is
 * guarded by synchronizing on the player.
 */
package com.calreren.sdk.box

import android.media.SoundPool
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.util.EventQueue
import com.calreren.sdk.util.ObservableUtils
import com.calreren.sdk.util.SubscriptionBag

class SoundPlayer internal constructor(
    private val appDelegate: AppDelegate,
    private val audio: SoundController
) {
    private var released = false
    var pool: SoundPool? = null
        private set
    val loadCallbacks = EventQueue<Int>()
    /**
     * Maps file paths to pool sound ids, so each path is loaded only once per pool.
     */
    private val soundIds = mutableMapOf<String, Int>()

    companion object {
        private val TAG = SoundPlayer::class.java.simpleName
    }

    private val streamIds = mutableListOf<Int>()
    private val subscriptions = SubscriptionBag()

    init {
        ObservableUtils.subscribe(subscriptions, audio.audioEnabledObservable) {
            synchronized(this) {
                val volume = if (it) 1f else 0f
                pool?.run {
                    streamIds.forEach {
                        setVolume(it, volume, volume)
                    }
                }
            }
        }

        ObservableUtils.subscribe(subscriptions, appDelegate.appCycleEvents, SoundBoxLifecycleListener(this))
    }

    fun release() {
        synchronized(this) {
            released = true
            pool?.release()
            pool = null
            subscriptions.cancelAll()
        }
    }

    /**
     * A count of 0 does nothing, a negative count loops forever, and a count n plays the sound n
     * times.
     */
    fun play(path: String, playCount: Int) {
        if (playCount == 0) {
            return
        }
        ensurePool()
        synchronized(this) {
            pool?.run {
                val id = soundIds.getOrPut(path) {
                    load(path, 1)
                }
                // Play immediately if the sound is loaded, otherwise wait for the load to finish
                if (!startStream(id, playCount)) {
                    ObservableUtils.subscribe(loadCallbacks) { loadedId: Int ->
                        if (loadedId == id) {
                            startStream(id, playCount)
                        }
                    }
                }
            }
        }
    }

    /**
     * Streams that are stopped here are also forgotten, so becoming active again does not restart
     * them.
     */
    fun onActiveChanged(active: Boolean) {
        if (!active) {
            synchronized(this) {
                pool?.run {
                    streamIds.forEach {
                        stop(it)
                    }
                    streamIds.clear()
                }
            }
        }
    }

    private fun ensurePool() {
        synchronized(this) {
            if (!released && pool == null) {
                val p = audio.createSoundPool()
                p.setOnLoadCompleteListener(SoundLoadListener(p, this))
                pool = p
            }
        }
    }

    private fun startStream(id: Int, playCount: Int): Boolean {
        // For example, playCount 3 gives loop 2, so the sound plays three times; any negative
        // count gives -1.
        val loop = if (playCount < 0) {
            // loop forever
            -1
        } else {
            // count does not include the first play
            playCount - 1
        }

        val volume = if (audio.isAudioEnabled()) 1f else 0f
        // Returns false when there is no pool or SoundPool.play returns 0, which makes play wait
        // for the load. Started streams are kept for volume changes and stopping.
        return pool?.run {
            val streamId = play(id, volume, volume, 0, loop, 1f)
            if (streamId != 0) {
                streamIds.add(streamId)
                true
            } else {
                false
            }
        } ?: false
    }
}
