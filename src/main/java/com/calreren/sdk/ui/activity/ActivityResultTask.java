package com.calreren.sdk.ui.activity;

import com.calreren.sdk.loading.ViewState;

/**
 * Runnable that pushes a view state to the outer activity through its owner; posting it lets the
 * update run on whichever thread the poster targets.
 */
final class ActivityResultTask implements Runnable {
    final _1 owner;
    final ViewState result;

    @Override
    public final void run() {
        this.owner.this$0.setViewState(this.result);
    }

    ActivityResultTask(_1 owner, ViewState result) {
        this.owner = owner;
        this.result = result;
    }
}
