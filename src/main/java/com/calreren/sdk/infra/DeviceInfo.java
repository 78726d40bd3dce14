/*
 * Reports the device's Android release version string from Build.VERSION.RELEASE.
 */
package com.calreren.sdk.infra;

import android.os.Build;

public final class DeviceInfo {
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
