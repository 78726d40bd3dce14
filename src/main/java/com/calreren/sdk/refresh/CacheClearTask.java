/*
 * Cancels every callback and message queued on the refresher's handler, if it has one, then clears
 * the handler reference in every case.
 */
package com.calreren.sdk.refresh;

import android.os.Handler;

final class CacheClearTask implements Runnable {
    final VariableRefresher cache;

    @Override
    public final void run(){
      Handler handler = cache.getHandler();
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
      cache.setHandler(null);
    }

    CacheClearTask(VariableRefresher cache){
      super();
      this.cache = cache;
    }
}
