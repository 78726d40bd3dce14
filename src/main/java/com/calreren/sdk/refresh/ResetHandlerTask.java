/*
 * Cancels all callbacks and messages queued on the variable manager's handler and clears the
 * reference; it does nothing when no handler is set.
 */
package com.calreren.sdk.refresh;

import android.os.Handler;

final class ResetHandlerTask implements Runnable {
    @Override
    public final void run() {
      Handler handler = manager.getHandler();
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
        manager.setHandler(null);
      }
    }

    ResetHandlerTask(VariableManager manager) {
      super();
      this.manager = manager;
    }
    final VariableManager manager;
}
