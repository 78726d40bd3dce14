/*
 * Runnable that applies a JGOOrientationType to an activity by mapping it to an ActivityInfo
 * orientation constant and passing that to setRequestedOrientation.
 */
package com.calreren.sdk.infra;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.calreren.sdk.box.params.JGOOrientationType;

import kotlin.NoWhenBranchMatchedException;

final class SetOrientationRunnable implements Runnable {

    final Activity activity;
    final JGOOrientationType orientationType;

    public final void run() {
        int i;
        Activity activity = this.activity;
        // Each case uses a sensor-based constant. Landscape and portrait therefore still flip
        // between their two directions as the device turns, and OT_SWITCHES allows every rotation.
        // A null type throws NullPointerException here.
        switch (orientationType) {
            case OT_LANDSCAPE:
                i = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case OT_PORTRAIT:
                i = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case OT_SWITCHES:
                i = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            default:
                // A type with no case above throws instead of leaving i unset.
                throw new NoWhenBranchMatchedException();
        }
        activity.setRequestedOrientation(i);
    }

    SetOrientationRunnable(Activity activity, JGOOrientationType type) {
        this.activity = activity;
        this.orientationType = type;
    }
}
