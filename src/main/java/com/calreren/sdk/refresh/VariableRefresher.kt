/*
 * Decides whether a variable may be fetched, from its fetchable flag and its active observers, and
 * schedules refreshes through a DelayedRefreshTask on the UI thread.
 */
package com.calreren.sdk.refresh

import android.os.Handler
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.infra.AppDelegate

class VariableRefresher(variable: JGOVariable) :
    VariableObservable(variable) {

    var handler: Handler? = null
    val canFetch: Boolean get() = variable.isFetchable && countActiveObservers() > 0

    fun resetAndRefresh(parentDelegate: AppDelegate) {
        cancelPending(parentDelegate)
        variable.reset()
    }

    fun countActiveObservers(): Int {
        var count = 0
        // Locks the list while iterating, which its synchronized wrapper does not do for
        // iterators.
        synchronized(observers) {
            for (obs in observers) {
                if (obs.isActive()) {
                    count++
                }
            }
        }
        return count
    }

    fun refresh(
        useLongTtl: Boolean,
        useShortTtl: Boolean,
        monitor: VariableManager,
        appDelegate: AppDelegate
    ) {
        // Any pending request is cancelled before the canFetch check, so a refresh that cannot
        // fetch still clears it.
        monitor.cancelPendingRequest(variable.name)
        if (!canFetch) {
            return
        }
        appDelegate.runOnUiThread(DelayedRefreshTask(this,appDelegate,useShortTtl,useLongTtl,monitor))

    }

    fun cancelPending(parentDelegate: AppDelegate) {
        if (handler != null) {
            parentDelegate.runOnUiThread(CacheClearTask(this))
        }
    }

    companion object RefresherDefaults {
        /**
         * Upper bounds for the long and short delays in DelayedRefreshTask. longTtlMs also stands
         * in for the ttl when it is negative.
         */
        internal var longTtlMs = 90_000L
        internal var shortTtlMs = 10_000L
    }
}
