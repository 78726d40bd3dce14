/*
 * Runnable that refreshes the SceneNavigator's variable monitor and resumes its background image
 * downloads. Unlike DelayedSceneLoad, it leaves box timers alone.
 */
package com.calreren.sdk.infra;

final class SceneReloadTask implements Runnable {

    final SceneNavigator host;

    public final void run() {
        host.getVariableMonitor().refresh();
        host.getBackgroundImageDownloader().resume();
    }

    SceneReloadTask(SceneNavigator navigator) {
        host = navigator;
    }
}
