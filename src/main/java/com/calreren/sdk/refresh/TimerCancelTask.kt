/*
 * On the UI thread, removes every callback and message from the holder's handler and drops the
 * handler, so repeat cancels do nothing.
 */
package com.calreren.sdk.refresh

class TimerCancelTask (val holder: SceneTimerHolder) : Runnable {
        override fun run() {
            holder.let {
                if (holder.handler != null) {
                    holder.handler!!.removeCallbacksAndMessages(null)
                    holder.handler = null
                }
            }
        }
    }
