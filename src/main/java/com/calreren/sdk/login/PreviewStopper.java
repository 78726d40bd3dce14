/*
 * Stops polling by removing every queued callback on previewHandler and nulling it; a null handler
 * means polling is already stopped.
 */
package com.calreren.sdk.login;

class PreviewStopper implements Runnable {
    final PreviewLoginManager manager;

    PreviewStopper(PreviewLoginManager manager) {
        this.manager = manager;
    }

    public void run() {
        if (manager.previewHandler != null) {
            manager.previewHandler.removeCallbacksAndMessages(null);
            manager.previewHandler = null;
        }
    }
}
