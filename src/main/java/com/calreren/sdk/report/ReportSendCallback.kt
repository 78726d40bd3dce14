package com.calreren.sdk.report

import android.os.AsyncTask
import com.android.volley.VolleyError
import com.calreren.sdk.network.ResponseCallback
import org.json.simple.JSONObject

/**
 * Success/failure callback post send.
 */
internal class ReportSendCallback(private val report: JGOReport, private val events: ArrayList<ReportEvent>) : ResponseCallback {
    override fun onSuccess(response: JSONObject?, tag: Any?) {
        // Purging holds the lock on report.events so other threads never see the list mid-removal.
        synchronized(report.events) {
            // Purge events which have been successfully sent.
            if (tag == null) {
                return@synchronized
            } else if (tag is String) {
                return@synchronized
            }

            for (e in events) {
                // Events with a debug send still pending get it sent before leaving the queue.
                if (e.isDebugPending) {
                    e.sendDebug()
                }

                report.events.remove(e)
                ReportStore.remove(e)
            }
        }

        // The flag is cleared before rescheduling so scheduleUpload can start a new upload.
        report.isUploading = false

        // If there are still events waiting, recursively call the scheduler
        report.scheduleUpload()
    }

    override fun onError(error: VolleyError?, tag: Any?) {
        report.isUploading = false

        // Every queued event is marked failed, including ones added after this batch was sent.
        synchronized(report.events) {
            // Iterate over all pending events
            for (e in report.events) {
                // Increase the number of failed attempts for each of them
                e.markFailed()
            }
        }

        // Only when the app is not in the background, and there is no retry task pending
        if (!report.isInBackground) {
            // A retry task that exists and has not finished is left alone, so no second one is
            // created.
            if (report.retryTask != null && report.retryTask!!
                            .status != AsyncTask.Status.FINISHED) {
                return
            }

            // AsyncTask is a singleton, do not call execute more than once per instance
            report.retryTask = report.RetryTask()
            report.retryTask!!.execute()
        }
    }
}
