/*
 * Switches the network location tracker between foreground updates when the app starts and
 * background updates when it pauses, driven by lifecycle callbacks.
 */
package com.calreren.sdk.location;

import com.calreren.sdk.infra.LifecycleComponent;

import org.jetbrains.annotations.NotNull;

public final class LifecycleHandler extends LifecycleComponent {

    @NotNull
    final NetworkLocationManager tracker;

    LifecycleHandler(@NotNull NetworkLocationManager tracker) {
        super();
        this.tracker = tracker;
    }

    @Override
    public void handleStartCalreren() {
        tracker.startForegroundUpdates();
    }

    @Override
    public void handlePauseCalreren() {
        tracker.startBackgroundUpdates();
    }

    /**
     * Overridden with an empty body, so an activity stop leaves the tracker in whatever update
     * mode it is already in.
     */
    @Override
    public void handleActivityOnStop() {}
}
