/*
 * Maps SDK lifecycle events onto the scene timer manager: start restarts all timers and then
 * starts it, pause deactivates it, and reset deactivates it and then clears its scene lists.
 */
package com.calreren.sdk.refresh;

import com.calreren.sdk.infra.LifecycleComponent;

public final class ManagerLifecycleListener extends LifecycleComponent {

    @Override
    public void handleStartCalreren() {
        controller.restartAllTimers();
        controller.start();
    }

    @Override
    public void handlePauseCalreren() {
        controller.deactivate();
    }

    @Override
    public void handleResetCalreren() {
        controller.deactivate();
        controller.clearSceneLists();
    }

    final SceneTimerManager controller;

    ManagerLifecycleListener(SceneTimerManager controller) {
        super();
        this.controller = controller;
    }
}
