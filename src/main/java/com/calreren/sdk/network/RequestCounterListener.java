/*
 * Decrements the manager's request counter as each queued request finishes and posts the new
 * count; for example, 3 in flight becomes a posted 2.
 */
package com.calreren.sdk.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

final class RequestCounterListener<T> implements RequestQueue.RequestFinishedListener<Object> {
    final RequestManager manager;

    @Override
    public final void onRequestFinished(Request<Object> it){
        // Locking on the count holder keeps decrements and posts in the same order across threads.
        synchronized (this.manager.getRequestCount()) {
            this.manager.getRequestCount().post(Integer.valueOf(this.manager.getRequestCounter().decrementAndGet()));
        }
    }

    RequestCounterListener(RequestManager manager) {
        this.manager = manager;
    }
}
