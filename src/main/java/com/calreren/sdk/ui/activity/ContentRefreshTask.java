/*
 * Runnable that rebuilds a panel from a scene: it clears the old view tree, then builds views for
 * the scene's root box inside the emptied panel.
 */
package com.calreren.sdk.ui.activity;

import android.widget.FrameLayout;
import com.calreren.sdk.box.SceneInstance;
import com.calreren.sdk.ui.view.InteractionHelper;

final class ContentRefreshTask implements Runnable {
    final SceneInstance scene;
    final FrameLayout leftPanel;

    ContentRefreshTask(FrameLayout leftPanel, SceneInstance sceneInstance) {
        this.leftPanel = leftPanel;
        this.scene = sceneInstance;
    }

    @Override
    public final void run() {
        // Runs on the old children before removeAllViews detaches them. A null scene leaves the
        // panel empty.
        InteractionHelper.Companion.unbindTree(this.leftPanel);
        this.leftPanel.removeAllViews();
        if (this.scene != null) {
            BoxViewFactory.createView(this.leftPanel, this.scene.getRootBox());
        }
    }
}
