/*
 * Replaces the scene timer manager's handler: pending work on the old one is cancelled, a new
 * handler is created on the running thread, and an ItemDispatcher is posted after 100 ms.
 */
package com.calreren.sdk.refresh;

import android.os.Handler;

final class RestartRefreshTask implements Runnable {
    @Override
    public final void run() {
        Handler current = controller.getHandler();
        if (current != null) {
            current.removeCallbacksAndMessages(null);
        }
        Handler handler = new Handler();
        controller.setHandler(handler);
        handler.postDelayed(new ItemDispatcher(handler, this), 100L);
    }

    RestartRefreshTask(SceneTimerManager controller) {
        super();
        this.controller = controller;
    }

    final SceneTimerManager controller;
}
