/*
 * Receives SoundPool load-completion events and forwards the id of each successfully loaded sample
 * to the sound player's load callbacks. Failed loads are dropped without any signal.
 */
package com.calreren.sdk.box;

import android.media.SoundPool;

import org.jetbrains.annotations.NotNull;

final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    @NotNull
    final SoundPool pool;
    @NotNull
    final SoundPlayer soundBox;

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // status 0 means the sample loaded successfully
        if (status == 0) {
            // Posts while holding the stored pool's monitor, so this runs one at a time with any
            // other code that locks the same pool object.
            synchronized (pool) {
                soundBox.getLoadCallbacks().post(sampleId);
            }
        }
    }

    SoundLoadListener(@NotNull SoundPool pool, @NotNull SoundPlayer soundBox) {
        this.pool = pool;
        this.soundBox = soundBox;
    }
}
