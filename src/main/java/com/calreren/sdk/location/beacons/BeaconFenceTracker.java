/*
 * Turns beacon sightings into enter and exit triggers, and debounces changes for a beacon whose
 * state is already known. updateBeaconState is the entry point. A first sighting reports at once.
 * Otherwise a DelayedBeaconTask waits 30 seconds on the executor and then calls reportEnter or
 * reportExit. A reading in the opposite direction while a task waits cancels that task and reports
 * the new direction straight away. The report methods set and save the fence status, log the event
 * and post a trigger request, and they return early when the status already matches, so a repeat
 * sends nothing. The report methods and updateBeaconState are synchronized on the tracker.
 */
package com.calreren.sdk.location.beacons;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.android.volley.Request;
import com.calreren.sdk.box.UrlBuilder;
import com.calreren.sdk.location.fences.JGOFence;
import com.calreren.sdk.network.RequestManager;
import com.calreren.sdk.report.JGOReport;
import com.calreren.sdk.report.JGOReportEventType;
import com.calreren.sdk.prefs.StateCache;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BeaconFenceTracker {
    private static final String TAG = BeaconFenceTracker.class.getSimpleName();
    /**
     * Each delayed task holds a pool thread for its whole 30 second wait, so at most 15 waits run
     * at once and any further tasks queue behind them.
     */
    private final Executor executor = Executors.newFixedThreadPool(15);
    private final RequestManager requestManager;
    final JGOReport report;
    /**
     * Keyed by the beacon's generated identifier. It is created lazily and is read and written
     * only inside the synchronized updateBeaconState. Finished tasks stay in the map, and the
     * status check in updateBeaconState skips them.
     */
    private Map<String, DelayedBeaconTask> pendingTasks;

    public BeaconFenceTracker(JGOReport report, RequestManager requestManager) {
        this.report = report;
        this.requestManager = requestManager;
    }

    private synchronized void reportExit(JGOBeacon fence) {
        // send trigger if transitioning from any state besides "outside"
        if (fence.getFenceStatus() == JGOFence.FENCE_STATUS_OUTSIDE) {
            return;
        }

        // The status is set and saved before the trigger is sent, so a second exit call returns at
        // the guard above, for example one from a task that passed its cancellation check just
        // before being cancelled.
        fence.setFenceStatus(JGOFence.FENCE_STATUS_OUTSIDE);
        StateCache.create().saveBeacons();

        final HashMap<String, String> data = new HashMap<>();
        data.put("fence_id", Integer.toString(fence.getFenceId()));

        report.logInfoWithData(
                JGOReportEventType.BEACON_EXIT,
                String.format(Locale.US, "EXIT BeaconRegion: %s/%d/%d", fence.getLabel(), fence.getMajor(), fence.getMinor()),
                data);
        data.put("event", "beacon_exit");
        sendTrigger(fence.getTrigger(), data, fence.getFenceId());
    }

    /**
     * Example: a beacon known to be inside reports an exit at 0 s, which schedules a delayed exit.
     * An enter at 10 s cancels that task and calls reportEnter, which finds the status still
     * inside and sends nothing, so the brief dropout produces no trigger. Had no enter come, the
     * exit would fire at 30 s.
     */
    public synchronized void updateBeaconState(JGOBeacon fence, boolean entering) {
        // if the beacon has never been seen, send triggers immediately
        if (fence.getFenceStatus() == JGOFence.FENCE_STATUS_UNKNOWN) {
            if (entering) {
                reportEnter(fence);
            }
            else {
                reportExit(fence);
            }
            return;
        }

        if(pendingTasks == null) {
            pendingTasks = new HashMap<>();
        }

        final String beaconId = fence.getJgoBeaconIdentifier();
        // see if we have a DelayedBeaconTask for this beacon
        final DelayedBeaconTask toCancel = this.pendingTasks.get(beaconId);
        if(toCancel != null
                && toCancel.getStatus() != AsyncTask.Status.FINISHED
                && toCancel.getEntering() != null
        ) {
            // if the task we're planning on adding matches the task we already have pending, do nothing
            if(toCancel.getEntering() == entering) {
                return;
            }

            // if this is a different state, cancel the delayed task
            toCancel.cancel(true);
            // Waits up to 20 by 100 ms, about two seconds, for the cancelled task to leave its
            // work. This runs while holding the tracker lock.
            for (int i = 0; i < 20 && toCancel.running; ++i) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // silently ignore
                }
            }

            // The new direction is reported immediately rather than scheduled, and the early
            // return below keeps a fresh delayed task from being added for it.
            if(entering) {
                reportEnter(fence);
            }
            else
            {
                reportExit(fence);
            }

            report.logInfo(JGOReportEventType.DEBUG_BEACON_INFO, String.format("Canceled enter=%b on beacon %s", toCancel.getEntering(), fence));

            // early out, we're not going to check again for your beacon
            return;
        }

        // if this is a new state, set up a delayed task
        final AsyncTask async = new DelayedBeaconTask(entering, fence);
        //noinspection unchecked
        async.executeOnExecutor(executor, new Void[0]);
        // Replaces any finished task stored under the same identifier.
        this.pendingTasks.put(beaconId, (DelayedBeaconTask) async);
    }

    private class DelayedBeaconTask extends AsyncTask<Void, Void, Void> {

        protected Boolean getEntering() {
            return entering;
        }

        final boolean entering;
        final JGOBeacon beacon;
        volatile boolean running;

        @Override
        public String toString() {
            return String.format("requestAfterDelay(enter=%s, %s", entering, beacon);
        }

        private DelayedBeaconTask(boolean entering, JGOBeacon beacon) {
            this.entering = entering;
            this.beacon = beacon;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // running lets the cancelling thread in updateBeaconState wait for this task to leave
            // its sleep.
            running = true;
            final long start = SystemClock.elapsedRealtime();
            long sleep = 30000; // sleep for a full 30 seconds
            while (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    if (isCancelled()) {
                        running = false;
                        return null;
                    }
                }
                // Recomputes the remainder from the elapsed clock, so an interrupt that is not a
                // cancellation resumes the wait: interrupted at 12 s, the task sleeps 18 s more.
                sleep = 30000 - (SystemClock.elapsedRealtime() - start);
            }
            // running is cleared before the report call, which needs the tracker lock. The waiting
            // loop in updateBeaconState holds that lock, so it sees the task as done instead of
            // waiting out its full two seconds.
            running = false;
            if (isCancelled()) {
                return null;
            }

            if(entering) {
                reportEnter(beacon);
            }
            else {
                reportExit(beacon);
            }

            return null;
        }
    }

    private synchronized void reportEnter(JGOBeacon fence) {
        // send trigger if transitioning from any state besides "inside"
        if (fence.getFenceStatus() == JGOFence.FENCE_STATUS_INSIDE) {
            return;
        }

        fence.setFenceStatus(JGOFence.FENCE_STATUS_INSIDE);
        StateCache.create().saveBeacons();

        final HashMap<String, String> data = new HashMap<>();
        data.put("fence_id", Integer.toString(fence.getFenceId()));

        report.logInfoWithData(
                JGOReportEventType.BEACON_ENTER,
                String.format(Locale.US, "ENTER BeaconRegion: %s/%d/%d", fence.getLabel(), fence.getMajor(), fence.getMinor()),
                data);
        data.put("event", "beacon_enter");
        sendTrigger(fence.getTrigger(), data, fence.getFenceId());
    }

    /**
     * Posts the data map to the API's trigger endpoint with a backoff retry policy. The listener
     * carries the fence id for its success log.
     */
    private void sendTrigger(String url, HashMap<String, String> data, int fenceId) {

        requestManager.makeRequest(
                new BeaconTriggerListener(this, fenceId),
                data,
                TAG,
                Request.Method.POST,
                UrlBuilder.getApiUrl("trigger"),
                null,
                data,
                RequestManager.Companion.backoffRetryPolicy());
    }
}
