/*
 * Supplies a per-install device id and its six-character suffix, both computed lazily and cached
 * in fields. The full id is read back from SettingsStore via getLanguage. When that is empty, it
 * is derived by MD5-hashing the stored network info with the package name, or else taken from the
 * androidId getter, and then saved with setLanguage so later launches reuse it.
 */
package com.calreren.sdk.infra

import android.provider.Settings
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.util.HashUtils
import com.calreren.sdk.util.JsonEquality
import java.util.Locale
import java.util.UUID

internal class DeviceIdentifier {
    private val tag: String = DeviceIdentifier::class.java.getSimpleName()

    var deviceId: String? = null
        /**
         * Synchronized so that concurrent first calls derive and store only one value. The save
         * matters because the androidId fallback may be a random UUID that differs on every call.
         */
        @Synchronized get() {
            if (field.isNullOrEmpty()) {
                field = SettingsStore.getInstance().getLanguage()
                if (field.isNullOrEmpty()) {
                    field = deriveFromStoredId()
                    SettingsStore.getInstance().setLanguage(field)
                }
            }
            return field!!
        }
        private set

    private val androidId: String
        /**
         * Hash of ANDROID_ID and the package name, or a random UUID when the id is
         * unavailable or equals the excluded value.
         */
        get() {
            var androidId: String? = null
            val contentResolver = ServiceContainer.container.appContext.application.contentResolver
            if (contentResolver != null) {
                androidId = Settings.Secure.getString(
                    contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            }

            if (androidId == null ||
                JsonEquality.equalsCaseSensitive(
                    "9774d56d682e549c",
                    androidId,
                    caseSensitive = true
                )
            ) {
                androidId = UUID.randomUUID().toString()
            } else {
                androidId = HashUtils.md5Hex(androidId + ServiceContainer.container.appContext.packageName)
            }
            return androidId
        }

    private fun deriveFromStoredId(): String {
        var networkInfo = SettingsStore.getInstance().getNetworkInfo()
        if (networkInfo.isNullOrEmpty()) {
            return this.androidId
        } else {
            // Lowercased with the default locale before hashing, so stored values that differ only
            // in case give the same id.
            networkInfo = networkInfo.lowercase(Locale.getDefault())
            return HashUtils.md5Hex(networkInfo + ServiceContainer.container.appContext.packageName)
        }
    }

    var shortDeviceId: String? = null
        @Synchronized get() {
            if (field == null) {
                val deviceId = this.deviceId
                // An id that is too short returns an empty string without caching, so a later call
                // tries again. For "abcdef123456" the start index is 6 and the cached suffix is
                // "123456".
                if (deviceId.isNullOrEmpty() || deviceId.length < 6) {
                    return ""
                }
                val shortIdStartIndex = deviceId.length - 6
                field = deviceId.substring(shortIdStartIndex)
            }
            return field
        }
        private set
}
