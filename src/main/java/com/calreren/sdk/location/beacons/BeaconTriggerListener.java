/*
 * Receives the result of a beacon trigger request sent by BeaconFenceTracker and logs a success,
 * with the fence id, through the tracker's report. onError has no body, so failures are not logged
 * here.
 */
package com.calreren.sdk.location.beacons;

import com.android.volley.VolleyError;
import com.calreren.sdk.network.ResponseCallback;
import com.calreren.sdk.report.JGOReportEventType;

import org.json.simple.JSONObject;

class BeaconTriggerListener implements ResponseCallback {
    final BeaconFenceTracker tracker;
    final int fenceId;

    BeaconTriggerListener(BeaconFenceTracker tracker, int fenceId) {
        this.tracker = tracker;
        this.fenceId = fenceId;
    }

    @Override
    public void onSuccess(JSONObject response, Object data) {
        tracker.report.logInfo(JGOReportEventType.BEACON_TRIGGER, "trigger successful for " + fenceId);
    }

    @Override
    public void onError(VolleyError error, Object data){

    }
}
