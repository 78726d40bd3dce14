/*
 * Reschedules the variable manager's refresh. It cancels the old handler's queue, installs a new
 * main-looper handler, and posts a DelayedLoadTask that runs a PageRefreshTask after the delay.
 */
package com.calreren.sdk.refresh;

import android.os.Handler;
import android.os.Looper;

final class TtlScheduleTask implements Runnable {
    final EventSendTask holder;
    @Override
    public final void run() {
      Handler handler = holder.getManager().getHandler();
      if (handler != null) {
          handler.removeCallbacksAndMessages(null);
      }
      VariableManager manager = holder.getManager();
      // A threshold setting of 5 yields a delayMillis of 5000.
      long delayMillis = ((long) manager.getSettings().getAccuracyThreshold()) * 1000;

      handler = new Handler(Looper.getMainLooper());
      holder.getManager().setHandler(handler);
      handler.postDelayed(new DelayedLoadTask(this, delayMillis), delayMillis);
    }

    TtlScheduleTask(EventSendTask holder){
      super();
      this.holder = holder;
    }
}
