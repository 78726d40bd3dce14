/*
 * Receives the result of a successful location task and passes it to the tracker. A success that
 * carries a null location is ignored, so the tracker never gets null from here.
 */
package com.calreren.sdk.location;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import org.jetbrains.annotations.NotNull;

final class LocationSuccessListener implements OnSuccessListener<Location> {
    @NotNull final NetworkLocationManager tracker;

    @Override
    public final void onSuccess(Location location) {
        if (location != null) {
            tracker.handleLocation(location);
        }
    }

    LocationSuccessListener(@NotNull NetworkLocationManager tracker) {
        this.tracker = tracker;
    }
}
