/*
 * Adapter base for JGOAppCycleListener that implements the activity lifecycle, pause, reset, start
 * and application-created callbacks as empty methods. Subclasses override only the events they
 * care about. RootSceneObserver, for example, overrides only pause, activity pause and start.
 */
package com.calreren.sdk.infra;

import com.calreren.sdk.api.JGOAppCycleListener;

public abstract class LifecycleComponent implements JGOAppCycleListener {

    @Override
    public void handleActivityOnCreate() {
    }

    @Override
    public void handleActivityOnDestroy() {
    }

    @Override
    public void handleActivityOnPause() {
    }

    @Override
    public void handleActivityOnResume() {
    }

    @Override
    public void handleActivityOnStart() {
    }

    @Override
    public void handleActivityOnStop() {
    }

    @Override
    public void handlePauseCalreren() {
    }

    @Override
    public void handleResetCalreren() {
    }

    @Override
    public void handleStartCalreren() {
    }

    @Override
    public void handleApplicationCreated() {
    }

}
