/*
 * Creates a handler on the thread that runs this task, stores it on the controller so it can be
 * cancelled later, and posts a TimerTickTask after delayMillis.
 */
package com.calreren.sdk.refresh;

import android.os.Handler;

final class DelayedStartTask implements Runnable {
    final SceneTimerHolder controller;
    final long delayMillis;

    @Override
    public final void run() {
        Handler handler = new Handler();
        controller.setHandler(handler);
        handler.postDelayed(new TimerTickTask(this), delayMillis);
    }

    DelayedStartTask(SceneTimerHolder controller, long delayMillis) {
        super();
        this.controller = controller;
        this.delayMillis = delayMillis;
    }
}
