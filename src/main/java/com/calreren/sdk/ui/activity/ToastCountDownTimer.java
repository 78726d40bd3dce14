/*
 * Keeps a toast on screen for a chosen span by showing it again on every tick and cancelling it
 * when the countdown ends.
 */
package com.calreren.sdk.ui.activity;

import android.os.CountDownTimer;
import android.widget.Toast;

public final class ToastCountDownTimer extends CountDownTimer {
    final int duration;
    final Toast toast;

    ToastCountDownTimer(Toast toast, int duration, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.toast = toast;
        this.duration = duration;
    }

    @Override
    public void onFinish() {
        // Hides the toast at the end of the countdown, even if its own display length has not yet
        // run out.
        this.toast.cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.toast.show();
    }
}
