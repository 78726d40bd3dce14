/*
 * Tracks the schedule for one TimerBox with a Handler plus start and current counters. Cancelling
 * and scheduling are both posted to the UI thread.
 */
package com.calreren.sdk.refresh

import android.os.Handler
import com.calreren.sdk.box.TimerBox

class SceneTimerHolder(val timerBox: TimerBox ) {

    var handler: Handler? = null
    var startValue : Int = 0
    var currentValue: Int = 0

    fun scheduleTimer(): Boolean {
        // Returns false without posting when the box is destroyed or not visible in its hierarchy.
        return if (timerBox.isDestroyed || !timerBox.isVisibleInHierarchy) {
            false
        } else {
            val periodMs: Long = timerBox.getDurationMillis().toLong()
            timerBox.scene.sceneLoader.appDelegate.runOnUiThread(DelayedStartTask(this,periodMs))
            true
        }
    }

    fun reset() {
        cancel()
        startValue = timerBox.getRepeatCount()
        currentValue = 0
        scheduleTimer()
    }

     /**
      * The counters reset at once on the calling thread, while the handler cleanup waits for the
      * UI thread.
      */
     fun cancel() {
        timerBox.scene.sceneLoader.appDelegate.runOnUiThread(TimerCancelTask(this))
        startValue = 0
        currentValue = 0
    }

    companion object SceneTimerHolderDefaults {
        private val TAG = SceneTimerHolder::class.java.simpleName
    }
}
