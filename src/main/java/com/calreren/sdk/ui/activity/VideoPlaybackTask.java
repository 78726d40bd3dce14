package com.calreren.sdk.ui.activity;

import android.app.Activity;
import android.widget.FrameLayout;
import com.calreren.sdk.loading.DialogQueue;
import com.calreren.sdk.loading.ItemQueue;

/**
 * Builds a full-screen video view over the visible root layout and starts playing the item's path.
 */
final class VideoPlaybackTask implements Runnable {
    final Activity activity;
    final SceneContainer rootSceneLayout;
    final DialogQueue dialogs;
    final ItemQueue.Item videoSource;

    @Override
    public final void run() {
        ResizableVideoView videoView = new ResizableVideoView(this.activity);
        // Listeners are set before the path and start so no early completion or error event is
        // missed.
        videoView.setOnCompletionListener(new VideoCompletionListener(this, videoView));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setVideoPath(this.videoSource.getPath());
        // -1 for both sizes is MATCH_PARENT, so the video fills the root layout.
        this.rootSceneLayout.getVisibleRootLayout().addView(videoView, new FrameLayout.LayoutParams(-1, -1));
        videoView.start();
    }

    VideoPlaybackTask(Activity activity, SceneContainer rootSceneLayout, DialogQueue dialogs, ItemQueue.Item item) {
        this.activity = activity;
        this.rootSceneLayout = rootSceneLayout;
        this.dialogs = dialogs;
        this.videoSource = item;
    }
}
