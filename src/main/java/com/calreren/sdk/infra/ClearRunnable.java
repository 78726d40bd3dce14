/*
 * Runnable that, when run, passes the stored queue to the static ActionQueue.clear.
 */
package com.calreren.sdk.infra;

final class ClearRunnable implements Runnable {

    final ActionQueue controller;

    public final void run() {
        ActionQueue.clear(controller);
    }

    ClearRunnable(ActionQueue c) {
        controller = c;
    }
}
