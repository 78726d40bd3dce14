/*
 * Receives geofence broadcasts and hands each intent straight to the job intent service's enqueue,
 * so the transition work runs there rather than in onReceive.
 */
package com.calreren.sdk.location.fences

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Forwards received geofence broadcasts to [JGOFenceTransitionsJobIntentService].
 */
class JGOFenceTransitionsBroadcastReceiver : BroadcastReceiver() {

    companion object BroadcastReceiverCompanion {

        val action: String = "com.calreren.sdk.location.fences.action.PROCESS_UPDATES"

        private val TAG = JGOFenceTransitionsBroadcastReceiver::class.java.simpleName
    }

    /**
     * The intent's action is not checked, so every delivered intent is enqueued.
     */
    override fun onReceive(context: Context, intent: Intent) {
        JGOFenceTransitionsJobIntentService.JobServiceCompanion.enqueue(context, intent)
    }
}
