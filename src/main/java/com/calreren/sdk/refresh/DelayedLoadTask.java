package com.calreren.sdk.refresh;

final class DelayedLoadTask implements Runnable {
    final TtlScheduleTask task;
    final long delayMillis;

    @Override
    public final void run() {
      VariableManager manager = task.holder.getManager();
      // Runs when the ttl delay elapses and requests every variable that is due again.
      new PageRefreshTask(manager).run();
    }

    DelayedLoadTask(TtlScheduleTask task, long delayMillis) {
        super();
        this.task = task;
        this.delayMillis = delayMillis;
    }
}
