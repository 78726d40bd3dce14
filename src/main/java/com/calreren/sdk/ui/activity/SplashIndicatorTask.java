/*
 * Captures the splash view and a loading view state, and hands the state unchanged to
 * showIndicator when the runnable is run.
 */
package com.calreren.sdk.ui.activity;

import com.calreren.sdk.loading.LoadingManager;

/**
 * Runnable that pushes a view state to the splash view; posting it lets the
 * update run on whichever thread the poster targets.
 */
final class SplashIndicatorTask implements Runnable {
    final SplashView owner;
    final LoadingManager.ViewState result;

    @Override
    public final void run() {
        this.owner.showIndicator(this.result);
    }

    SplashIndicatorTask(SplashView owner, LoadingManager.ViewState result) {
        this.owner = owner;
        this.result = result;
    }
}
