package com.calreren.sdk.refresh;

final class DelayedLoadTask implements Runnable {
    final TtlScheduleTask task;
    final long delayMillis;

    @Override
    public final void run() {
      VariableManager manager = task.holder.manager;
      // Runs when the ttl delay elapses and triggers a fresh load with a null argument.
      manager.getLoading().resetAndRefresh(null);
    }

    DelayedLoadTask(TtlScheduleTask task, long delayMillis) {
        super();
        this.task = task;
        this.delayMillis = delayMillis;
    }
}
