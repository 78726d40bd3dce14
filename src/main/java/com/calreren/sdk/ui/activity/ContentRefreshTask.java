package com.calreren.sdk.ui.activity;

import com.calreren.sdk.box.SceneInstance;
import com.calreren.sdk.ui.view.InteractionHelper;

/**
 * Rebuilds the drawer's left panel from the scene's root box.
 */
final class ContentRefreshTask implements Runnable {
    final SceneInstance $content;
    final _3 owner;

    ContentRefreshTask(_3 owner, SceneInstance sceneInstance) {
        this.owner = owner;
        this.$content = sceneInstance;
    }

    @Override
    public final void run() {
        InteractionHelper.Companion.setupScrollContainer(TrayDrawerLayout.getLeftPanel(this.owner.this$0));
        // Old views are always removed, so a null scene leaves the panel empty.
        TrayDrawerLayout.getLeftPanel(this.owner.this$0).removeAllViews();
        if (this.$content != null) {
            BoxViewFactory.createView(TrayDrawerLayout.getLeftPanel(this.owner.this$0), this.$content.getRootBox());
        }
    }
}
