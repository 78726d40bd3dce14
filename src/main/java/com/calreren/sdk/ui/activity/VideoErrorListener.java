/*
 * Reports a playback failure by queueing a message dialog that names the video's path.
 */
package com.calreren.sdk.ui.activity;

import android.media.MediaPlayer;
import com.calreren.sdk.loading.DialogRequest;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final VideoPlaybackTask owner;

    VideoErrorListener(VideoPlaybackTask videoPlaybackTask) {
        this.owner = videoPlaybackTask;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.owner.dialogs.enqueue(new DialogRequest.Message("Can't play video: " + this.owner.videoSource.getPath(), null));
        // Returning false tells MediaPlayer the error was not handled, so the completion listener
        // is then called.
        return false;
    }
}
