/*
 * Restarts polling: drops anything queued on an old previewHandler, clears previewPaused, creates
 * a fresh Handler and schedules the first PreviewPoller run five seconds out.
 */
package com.calreren.sdk.login;

import android.os.Handler;

class PreviewStarter implements Runnable {
    final PreviewLoginManager manager;

    PreviewStarter(PreviewLoginManager manager) {
        this.manager = manager;
    }

    public void run() {
        if (manager.previewHandler != null)
            manager.previewHandler.removeCallbacksAndMessages(null);
        manager.previewPaused = false;
        manager.previewHandler = new Handler();
        manager.previewHandler.postDelayed(new PreviewPoller(this), 5000L);
    }
}
