/*
 * Defers KeyboardHelper.hideKeyboard for one activity so the call can be posted, as UiThreadHelper
 * does with runOnUiThread.
 */
package com.calreren.sdk.ui.activity;

import android.app.Activity;

/**
 * Runnable that hides the soft keyboard for the given activity.
 */
final class HideKeyboardTask implements Runnable {
    final Activity activity;

    HideKeyboardTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        KeyboardHelper.hideKeyboard(this.activity);
    }
}
