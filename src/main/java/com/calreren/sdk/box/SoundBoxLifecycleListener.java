/*
 * Ties the sound player's SoundPool to activity lifecycle callbacks. It pauses the pool's playing
 * streams when the activity stops and resumes those streams when the activity starts again.
 */
package com.calreren.sdk.box;

import android.media.SoundPool;

import com.calreren.sdk.infra.LifecycleComponent;

import org.jetbrains.annotations.NotNull;

public final class SoundBoxLifecycleListener extends LifecycleComponent {
    @NotNull final SoundPlayer soundBox;

    @Override
    public void handleActivityOnStart() {
        SoundPool pool = soundBox.getPool();
        // Both handlers skip the call when getPool returns null.
        if (pool != null) {
            pool.autoResume();
        }
    }

    @Override
    public void handleActivityOnStop() {
        SoundPool pool = soundBox.getPool();
        if (pool != null) {
            pool.autoPause();
        }
    }

    SoundBoxLifecycleListener(@NotNull SoundPlayer soundBox) {
        super();
        this.soundBox = soundBox;
    }
}
