package com.calreren.sdk.infra;

import com.calreren.sdk.box.SceneInstance;
import com.calreren.sdk.network.SceneFetcher;

public final class RootSceneObserver extends LifecycleComponent {

    final SceneNavigator host;

    @Override
    public void handlePauseCalreren() {
        host.pauseCurrentScene();
    }

    @Override
    public void handleActivityOnPause() {
        host.getSettings().saveAllToPrefs();
    }

    /**
     * With a current scene, resumes its root box; otherwise starts the startup download again in
     * preview mode when a pause interrupted it.
     */
    @Override
    public void handleStartCalreren() {
        SceneInstance currentScene = host.getCurrentScene();
        if (currentScene != null) {
            currentScene.getRootBox().resume();
        } else if (host.getStartupDownloader().isPaused()) {
            host.getStartupDownloader().start(SceneFetcher.MODE_PREVIEW);
        }
    }

    RootSceneObserver(SceneNavigator navigator) {
        host = navigator;
    }
}
