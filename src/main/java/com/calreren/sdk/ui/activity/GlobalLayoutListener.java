package com.calreren.sdk.ui.activity;

import android.view.ViewTreeObserver;

/**
 * Forwards each global layout pass to the resize workaround so it can react to size changes, such as
 * the keyboard opening.
 */
final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LegacyResizeWorkaround owner;

    GlobalLayoutListener(LegacyResizeWorkaround workaround) {
        this.owner = workaround;
    }

    @Override
    public final void onGlobalLayout() {
        this.owner.onLayoutChanged();
    }
}
