package com.calreren.sdk.location

import android.location.Location
import android.os.SystemClock

/**
 * How old a location fix is, measured on the clock that counts from boot, so a changed device
 * time does not change it.
 */
object LocationHistory {
    /** Seconds since the fix was taken. */
    @JvmStatic
    fun getAge(location: Location): Long =
        (SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos) / 1_000_000_000L
}
