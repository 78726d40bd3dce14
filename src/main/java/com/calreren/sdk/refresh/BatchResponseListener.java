/*
 * Handles the outcome of a batched request sent through EventSendTask. A successful response with
 * a true success flag resets the batch, collects the per-variable errors, hands the values to the
 * optional callback and then applies them. A response whose success flag is false is only logged.
 * A network error first waits for the queue to drain, then shrinks the batch limit or counts a
 * retry. Both paths end by dispatching results for the same request list.
 */
package com.calreren.sdk.refresh;

import com.android.volley.VolleyError;
import com.calreren.sdk.network.RequestManager;
import com.calreren.sdk.network.ResponseCallback;
import com.calreren.sdk.parsers.JsonParser;
import com.calreren.sdk.report.JGOReportEventType;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public final class BatchResponseListener implements ResponseCallback {

  @Override
  public void onSuccess(JSONObject response, Object tag) {
    // The manager is locked first on both the success and the error path, before any of its state
    // is read or changed.
    holder.getManager().lockManager();
    if (response != null) {
      if (JsonParser.getBoolean(response, "success", false)) {
        holder.getManager().resetBatchFor();
        JSONObject responseData = JsonParser.getJsonObject(response, "data");
        if (responseData != null) {

          holder.getManager().collectNoValuesFor(JsonParser.getArray(responseData, "errors"));

          JSONObject allValues = JsonParser.getJsonObject(responseData, "values");
          VariableManager.Callback callback = holder.getManager().getCallback();
          // The callback sees the values before applyVariables stores them; a null callback is
          // simply skipped.
          if (callback != null) callback.onResult(allValues);
          holder.getManager().applyVariables(allValues);
        }
      } else {
        holder.getManager().getReport().logError(JGOReportEventType.ERROR, "batchRequestSuccess() - successValue= false");
      }
    }
    // Results are dispatched even when the success flag is false; the second argument only tells
    // whether any response arrived.
    holder.getManager().dispatchResults(requests, response != null);
  }

  @Override
  public void onError(VolleyError error, Object tag) {
    holder.getManager().lockManager();
    // wait for the network queue to drain unless paused
    while (!holder.getManager().isPaused() && holder.getManager().getNetworkQueue().isBusy()) {
      try {
        Thread.sleep(250);
      } catch (InterruptedException e) {
        ;
      }
    }
    if (RequestManager.Companion.isRequestTooLarge(error)) {
      // Halving stops once the limit is 4 or less: 16 becomes 8, then 4, and stays there, while 10
      // becomes 5, then 2.
      if (holder.getManager().getBatchLimit() > 4) {
        holder.getManager().setBatchLimit(holder.getManager().getBatchLimit() / 2);
      }
    } else if (RequestManager.Companion.isRetryableError(error)) {
      holder.getManager().setBatchCount(holder.getManager().getBatchCount() + 1);
    }
    holder.getManager().dispatchResults(requests, false);
  }

  final EventSendTask holder;
  final ArrayList requests;
  BatchResponseListener(EventSendTask holder, ArrayList requests) {
    super();
    this.holder = holder;
    this.requests = requests;
  }
}
