/*
 * Runnable that plays one queued video over the scene. It creates a video view and wires
 * completion and error listeners that read this task's fields. It then adds the view at full size
 * to the visible root layout and starts playback. Only the completion listener removes the view
 * again and fires onComplete.
 */
package com.calreren.sdk.ui.activity;

import android.app.Activity;
import android.widget.FrameLayout;
import com.calreren.sdk.loading.DialogQueue;
import com.calreren.sdk.loading.ItemQueue;

final class VideoPlaybackTask implements Runnable {
    final Activity activity;
    /**
     * The same layout the completion listener checks and removes the view from.
     */
    final SceneContainer rootSceneLayout;
    final DialogQueue dialogs;
    /**
     * Supplies the path that is played and shown in the error message, plus the onComplete
     * callback fired when playback ends.
     */
    final ItemQueue.Item videoSource;

    @Override
    public final void run() {
        ResizableVideoView videoView = new ResizableVideoView(this.activity);
        videoView.setOnCompletionListener(new VideoCompletionListener(this, videoView));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setVideoPath(this.videoSource.getPath());
        // MATCH_PARENT for both sizes, so the video fills the root layout.
        this.rootSceneLayout.getVisibleRootLayout().addView(videoView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoView.start();
    }

    VideoPlaybackTask(Activity activity, SceneContainer rootSceneLayout, DialogQueue dialogs, ItemQueue.Item item) {
        this.activity = activity;
        this.rootSceneLayout = rootSceneLayout;
        this.dialogs = dialogs;
        this.videoSource = item;
    }
}
