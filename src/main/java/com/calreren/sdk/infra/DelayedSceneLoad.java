/*
 * Runnable that restarts all box timers on the stored SceneNavigator, then refreshes its variable
 * monitor and resumes background image downloads.
 */
package com.calreren.sdk.infra;

final class DelayedSceneLoad implements Runnable {

    final SceneNavigator host;

    public final void run() {
        host.getBoxManager().restartAllTimers();
        host.getVariableMonitor().refresh();
        host.getBackgroundImageDownloader().resume();
    }

    DelayedSceneLoad(SceneNavigator navigator) {
        host = navigator;
    }
}
