package com.calreren.sdk.refresh

import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.network.RequestManager
import org.json.simple.JSONArray

internal class EventSendTask(val manager: VariableManager) : Runnable {
    override fun run() {

        try {
            // The short sleep lets events queued just before this task ran join the same batch.
            Thread.sleep(100)
        } catch (ignore: InterruptedException) {
        }

        val postParams = hashMapOf<String,String>()
        // At most batchLimit requests are copied out and removed, so the request keeps this batch
        // while the rest and new events wait in the queue for the next send.
        val batchReqClone = synchronized(manager.batchRequestsQueue) {
            ArrayList<Map<String,Any>>(manager.batchRequestsQueue.take(manager.batchLimit)).also {
                manager.batchRequestsQueue.subList(0, it.size).clear()
            }
        }
        val postJson = JSONArray.toJSONString(batchReqClone)
        postParams[VariableManager.varsKey] = postJson

        manager.envVariables.setVariableValue("isLongPoll", manager.isReady)

        if (manager.isReady)
            manager.appDelegate.runOnUiThread(TtlScheduleTask(this))


        manager.networkQueue.makeRequest(BatchResponseListener(this, batchReqClone),null, VariableManager.tag,
            1, UrlBuilder.getVariablesUrl(), null, postParams,
            RequestManager.defaultRetryPolicy() )
    }
}
