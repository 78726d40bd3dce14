/*
 * When playback completes, removes the video view from the visible root layout and fires the
 * queued item's onComplete callback.
 */
package com.calreren.sdk.ui.activity;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoPlaybackTask owner;
    final ResizableVideoView videoView;

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // indexOfChild returns -1 once the view is gone, so a view that was already removed does
        // not trigger onComplete a second time.
        if (this.owner.rootSceneLayout.getVisibleRootLayout().indexOfChild(this.videoView) >= 0) {
            this.owner.rootSceneLayout.getVisibleRootLayout().removeView(this.videoView);
            this.owner.videoSource.getOnComplete().invoke();
        }
    }

    VideoCompletionListener(VideoPlaybackTask videoPlaybackTask, ResizableVideoView resizableVideoView) {
        this.owner = videoPlaybackTask;
        this.videoView = resizableVideoView;
    }
}
