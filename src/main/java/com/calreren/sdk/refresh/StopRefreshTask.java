/*
 * Stops scene polling by cancelling everything queued on the controller's handler and clearing it;
 * a second call finds no handler and does nothing.
 */
package com.calreren.sdk.refresh;

import android.os.Handler;

final class StopRefreshTask implements Runnable {
    @Override
    public final void run() {
        Handler handler = controller.getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            controller.setHandler(null);
        }
    }

    StopRefreshTask(SceneTimerManager controller){
      super();
      this.controller = controller;
    }

    final SceneTimerManager controller;
}
