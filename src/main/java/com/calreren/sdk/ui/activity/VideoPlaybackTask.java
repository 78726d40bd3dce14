package com.calreren.sdk.ui.activity;

import android.widget.FrameLayout;
import com.calreren.sdk.loading.Item;

/**
 * Builds a full-screen video view over the visible root layout and starts playing the item's path.
 */
final class VideoPlaybackTask implements Runnable {
    final K$1 owner;
    final Item videoSource;

    @Override
    public final void run() {
        ResizableVideoView videoView = new ResizableVideoView(this.owner.$activity, null, 0, 6, null);
        // Listeners are set before the path and start so no early completion or error event is
        // missed.
        videoView.setOnCompletionListener(new VideoCompletionListener(this, videoView));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setVideoPath(this.videoSource.getPath());
        // -1 for both sizes is MATCH_PARENT, so the video fills the root layout.
        this.owner.$rootSceneLayout.getVisibleRootLayout().addView(videoView, new FrameLayout.LayoutParams(-1, -1));
        videoView.start();
    }

    VideoPlaybackTask(K$1 owner, Item item) {
        this.owner = owner;
        this.videoSource = item;
    }
}
