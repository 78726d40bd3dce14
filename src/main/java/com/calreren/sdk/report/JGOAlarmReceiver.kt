/*
 * Receives an alarm broadcast and asks the shared JGOReport.report instance to schedule an event
 * upload, ignoring the intent's contents.
 */
package com.calreren.sdk.report

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Broadcast receiver to trigger event uploads.
 */
class JGOAlarmReceiver : BroadcastReceiver() {
    companion object {
        private val TAG = JGOReport::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        JGOReport.report.scheduleUpload()
    }
}
