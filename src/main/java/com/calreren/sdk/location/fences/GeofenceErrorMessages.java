/*
 * Maps Play services geofencing status codes to fixed English messages.
 */
package com.calreren.sdk.location.fences;

import android.content.Context;

import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Geofence Error Messages
 *
 */
public class GeofenceErrorMessages {

    /**
     * Returns the error string for a geofencing error code.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes
                    .GEOFENCE_NOT_AVAILABLE:
                return "Geofence not available";
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many geofences";
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            // Any code other than the three above falls through to this generic message.
            default:
                return "Geofence unknown error";
        }
    }
}
