/*
 * Handles one tick of the SceneTimerHolder held by its DelayedStartTask. The holder's count is
 * raised before the box's onTimerFired action runs, so the action sees the new count. After that,
 * the holder's own scheduleTimer is relied on to queue the next tick.
 */
package com.calreren.sdk.refresh;

// Counts one tick, refreshes the timer's box and removes the timer once the limit is reached
// or it cannot be scheduled again.
final class TimerTickTask implements Runnable {
    final DelayedStartTask task;

    @Override
    public final void run() {
        SceneTimerHolder controller = task.controller;
        controller.setCurrentValue(controller.getCurrentValue() + 1);
        // The action runs before the limit check, so the final tick still fires it.
        task.controller.getTimerBox().getScene().getSceneLoader().getBoxActions().onTimerFired(task.controller.getTimerBox());
        // Removed once the count reaches the start value; e.g. start value 3 removes after the
        // third tick.
        if (task.controller.getCurrentValue() >= task.controller.getStartValue()) {
            task.controller.getTimerBox().getScene().getSceneLoader().getBoxManager().removeTimer(task.controller);
        } else {
            // A timer that cannot be rescheduled is removed rather than left without a pending
            // tick.
            if (!task.controller.scheduleTimer()) {
                task.controller.getTimerBox().getScene().getSceneLoader().getBoxManager().removeTimer(task.controller);
            }
        }
    }

    TimerTickTask(DelayedStartTask task) {
        super();
        this.task = task;
    }
}
