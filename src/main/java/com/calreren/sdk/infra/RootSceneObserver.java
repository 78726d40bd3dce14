package com.calreren.sdk.infra;

import com.calreren.sdk.box.SceneInstance;
import com.calreren.sdk.network.SceneFetcher;

public final class RootSceneObserver extends LifecycleComponent {

    final SceneNavigator host;

    @Override
    public void handlePauseCalreren() {
        host.handleSceneBoxAction();
    }

    @Override
    public void handleActivityOnPause() {
        host.getSettings().saveAllToPrefs();
    }

    /**
     * With a current scene, restarts its root box; otherwise starts the startup download, in
     * preview mode when requested, only if a download is due.
     */
    @Override
    public void handleStartCalreren() {
        SceneInstance currentScene = host.getCurrentScene();
        if (currentScene != null) {
            currentScene.getRootBox().start();
        } else if (host.getStartupDownloader().shouldDownload()) {
            if (!host.getStartupDownloader().isPreviewRequested()) {
                host.getStartupDownloader().startDownload();
            } else {
                host.getStartupDownloader().start(SceneFetcher.MODE_PREVIEW);
            }
        }
    }

    RootSceneObserver(SceneNavigator h) {
        host = h;
    }
}
