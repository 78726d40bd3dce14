package com.calreren.sdk.infra;

final class DelayedSceneLoad implements Runnable {

    final SceneNavigator host;

    /**
     * Resets the box manager before refreshing variables and fetching background images.
     */
    public final void run() {
        host.getBoxManager().reset();
        host.getVariableMonitor().refresh();
        host.getBackgroundImageDownloader().fetch();
    }

    DelayedSceneLoad(SceneNavigator h) {
        host = h;
    }
}
