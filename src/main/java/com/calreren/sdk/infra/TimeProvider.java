/*
 * Gives the current wall-clock time in milliseconds, and a Calendar set to now in the default time
 * zone and locale.
 */
package com.calreren.sdk.infra;

import java.util.Calendar;

public final class TimeProvider {

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public Calendar getCalendar() {
        return Calendar.getInstance();
    }
}
