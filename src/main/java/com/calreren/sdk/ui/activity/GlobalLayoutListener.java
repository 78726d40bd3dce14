package com.calreren.sdk.ui.activity;

import android.view.ViewTreeObserver;

/**
 * Forwards each global layout pass to the content resizer so it can react to size changes, such as
 * the keyboard opening.
 */
final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ContentResizer owner;

    GlobalLayoutListener(ContentResizer contentResizer) {
        this.owner = contentResizer;
    }

    @Override
    public final void onGlobalLayout() {
        ContentResizer.onLayoutChanged(this.owner);
    }
}
