/*
 * Keeps the SDK's persistent settings in memory and mirrors them into a SharedPreferences file
 * named after the active property code. Most getters first call loadFromPrefs, which fills every
 * field once per file name. On the way it moves entries out of a legacy shared file and creates a
 * random salt when none exists. Country, state, locale and postal code are stored encrypted
 * through writePref and read back through decryptPref. Most setters update a field and write that
 * one key at once; some change memory only and reach disk through saveAllToPrefs, which also lets
 * editorEvents subscribers add to the same commit. A few methods, including loadFromPrefs,
 * saveAllToPrefs and nextSequence, are synchronized on the instance; plain getters and setters are
 * not.
 */
package com.calreren.sdk.prefs

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import android.os.SystemClock
import android.util.Base64
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.JGOErrors
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.location.NetworkLocationManager
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.ui.activity.StatusBarTheme
import com.calreren.sdk.unity.JGOUnityEventsObserver
import com.calreren.sdk.util.EventQueue
import com.calreren.sdk.util.EventSource
import com.calreren.sdk.util.HashUtils
import com.calreren.sdk.util.JGOWirelessAndNetworkInfo
import com.calreren.sdk.util.JsonEquality
import java.util.Locale

/**
 * Takes its file name from propertyManager and reports a missing property code to errors.
 * appContext supplies the Application used for SharedPreferences, the package name used to derive
 * the secret, and the standalone-app flag.
 */
class SettingsStore(
    private val appContext: AppContext,
    private val propertyManager: JGOPropertyManager,
    private val errors: JGOErrors,
) {
    /**
     * Wall-clock and monotonic instants are captured together at construction; timestamp adds the
     * elapsed monotonic time to constructedAt.
     */
    private val constructedAt = System.currentTimeMillis()
    private val constructedElapsed = SystemClock.elapsedRealtime()
    /**
     * Name of the preferences file the fields were last loaded from. loadFromPrefs skips its work
     * while this matches sharedPrefsName(), and null forces a load.
     */
    private var loadedPrefsName: String? = null
    private var locationEnabled = true
    private var refreshEnabled = true
    private var consentGiven = false
    private var syncEnabled = false
    private var needsSync = false
    private var carrier: String? = null
    private var cachedKey: String? = null
    private var appVersion: String? = null
    private var sdkVersion: String? = null
    /**
     * Coordinates and motion values hold UNSET_VALUE (-1000) until a fix is stored. No real
     * latitude or longitude reaches that value, so loadFromPrefs tests "> UNSET_VALUE" to tell a
     * stored fix apart.
     */
    private var latitude = UNSET_VALUE
    private var longitude = UNSET_VALUE
    private var altitude = UNSET_VALUE
    private var speed = UNSET_VALUE
    private var accuracy = UNSET_VALUE
    private var bearing = UNSET_VALUE
    /**
     * Timestamp of the stored fix from NetworkLocationManager.timestampSeconds. 0 means no fix,
     * which hasLocation relies on and clearLocation restores.
     */
    private var locationTime: Long = 0
    /**
     * Receives the editor of each saveAllToPrefs before it is committed, so subscribers' own puts
     * land in the same commit.
     */
    private val editorObservable = EventQueue<SharedPreferences.Editor>()
    private var pushToken: String? = null
    private var cookie: String? = null
    private var attemptCount = 0
    private var trackingEnabled = false
    private var density = 0f
    private var locationProvider: String? = null
    private var lastError: String? = null
    private var deviceKey: String? = null
    private var accountId: String? = null
    private var displayName: String? = null
    private var locationString: String? = null
    private var locationAddress: String? = null
    private var sessionId: String? = null
    private var sessionToken: String? = null
    private var installId: String? = null
    private var postalCode: String? = null
    private var locale: String? = null
    private var activePropertyCode: String? = null
    private var sequence: Long = 0
    private var city: String? = null
    private var regionCode: String? = null
    private var notificationsEnabled = true
    private var statusBarTheme: StatusBarTheme? = null
    private var language: String? = null
    private var lastSyncTime: Long = 0
    private var deferred = false
    private var analyticsEnabled = false
    private var debugMode = false
    private var networkInfo: String? = null
    private var adId: String? = null
    private var notificationType: JGOUnityEventsObserver.UnityNotificationType =
        JGOUnityEventsObserver.UnityNotificationType.NONE
    private var hasPendingChange = false
    private var deviceFingerprint: String? = null
    /**
     * Starts at -1 and is only read by the full load and written by the full save; no method here
     * changes it.
     */
    private var retryCount = -1
    private var state: String? = null
    /**
     * These defaults match the loadFromPrefs fallbacks (30 and 2), and the values change only
     * through setRefreshParams.
     */
    private var refreshInterval = 30f
    private var firstRun = true
    private var accuracyThreshold = 2f
    /**
     * These are set only through setNetworkIds, which writes their keys, but loadFromPrefs never
     * reads those keys, so they start null in each new instance.
     */
    private var networkId: String? = null
    private var cellId: String? = null
    private var towerId: String? = null
    private var countryCode: String? = null
    private var stateCode: String? = null
    private var timeZone: String? = null

    /**
     * Builds "<propertyCode>-JGOSettings", e.g. code "ABC" gives "ABC-JGOSettings", so each
     * property gets its own file. With no active property code it reports a RuntimeException to
     * errors and returns null, which every caller passes on to getSharedPreferences.
     */
    private fun sharedPrefsName(): String? {
        val propertyCode = propertyManager.activePropertyCode
        if (propertyCode == null) {
            errors.report(RuntimeException("get shared prefs, but no propcode"))
            return null
        }
        return "$propertyCode-$prefsName"
    }

    /**
     * Each call opens a fresh editor on the current property's file; callers chain puts and finish
     * with apply, which writes asynchronously.
     */
    private fun prefsEditor(): SharedPreferences.Editor {
        return appContext.application.getSharedPreferences(sharedPrefsName(), Context.MODE_PRIVATE).edit()
    }

    // Loads all values once per preferences file, migrating entries from the legacy shared file if needed.
    @Synchronized
    private fun loadFromPrefs() {
        // The name is computed on every call, so switching the active property code makes the next
        // getter load from the other file.
        val name = sharedPrefsName()
        if (loadedPrefsName != null && loadedPrefsName == name) {
            return
        }
        val prefs = appContext.application.getSharedPreferences(name, Context.MODE_PRIVATE)
        // Migration runs only when the property file is completely empty. Every Boolean, Float,
        // Int, Long and String entry of the legacy "JGOSettings" file is copied and committed,
        // then the legacy file is cleared, so a later property finds nothing to copy. Other value
        // types, such as string sets, match no branch and are dropped.
        if (prefs.all.size == 0) {
            val oldPrefs = appContext.application.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val old = oldPrefs.all
            if (old.size > 0) {
                val editor = prefs.edit()
                for ((key, value) in old) {
                    when (value) {
                        is Boolean -> editor.putBoolean(key, value)
                        is Float -> editor.putFloat(key, value)
                        is Int -> editor.putInt(key, value)
                        is Long -> editor.putLong(key, value)
                        is String -> editor.putString(key, value)
                    }
                }
                editor.commit()
                val oldEditor = oldPrefs.edit()
                oldEditor.clear()
                oldEditor.commit()
            }
        }
        // generateKey commits the salt before the loop because writePref reads it back through
        // loadKeyBytes. Each of the four encrypted keys that has a value is decrypted with the
        // package-derived key through decryptAes, then rewritten with the salted scheme; keys with
        // no value are left alone.
        if (loadKeyBytes(prefs) == null) {
            // No key yet: create one and re-encrypt values stored in the older format
            val editor = prefs.edit()
            generateKey(editor)
            val legacyKey = HashUtils.deriveSecret(appContext.packageName)
            for (key in arrayOf(
                PreferenceKeys.countryCode,
                PreferenceKeys.stateCode,
                PreferenceKeys.locale,
                PreferenceKeys.postalCode
            )) {
                val stored = prefs.getString(key, null)
                if (stored != null) {
                    writePref(prefs, HashUtils.decryptAes(legacyKey, stored), key)
                }
            }
        }
        // Each field below is read under the key that saveAllToPrefs and its setter write. Several
        // key names have no link to the field they hold, so a key renamed in one place must be
        // renamed in all three.
        lastError = prefs.getString(PreferenceKeys.lastError, null)
        sessionId = prefs.getString(PreferenceKeys.patronIdHeader, null)
        sessionToken = prefs.getString(PreferenceKeys.sessionKey, null)
        consentGiven = prefs.getBoolean(PreferenceKeys.consentGiven, false)
        needsSync = prefs.getBoolean(PreferenceKeys.needsSync, false)
        appVersion = prefs.getString(PreferenceKeys.appVersion, null)
        installId = prefs.getString(PreferenceKeys.installId, null)
        attemptCount = prefs.getInt(PreferenceKeys.returnTimeoutId, 0)
        trackingEnabled = prefs.getBoolean(PreferenceKeys.returnTimeoutShouldResetWebview, false)
        lastSyncTime = prefs.getLong(PreferenceKeys.whenPaused, 0L)
        cookie = prefs.getString(PreferenceKeys.cookie, null)
        adId = prefs.getString(PreferenceKeys.appId, null)
        regionCode = prefs.getString(PreferenceKeys.startTemplateId, null)
        city = prefs.getString(PreferenceKeys.startContentId, null)
        accountId = prefs.getString(PreferenceKeys.homeTemplateId, null)
        displayName = prefs.getString(PreferenceKeys.homeContentId, null)
        sequence = prefs.getLong(PreferenceKeys.requestId, 0L)
        val theme = prefs.getString(PreferenceKeys.statusBarTheme, null)
        // A missing or empty name gives null; a stored name that is not a StatusBarTheme constant
        // makes valueOf throw IllegalArgumentException.
        statusBarTheme = if (theme != null && theme.isNotEmpty()) StatusBarTheme.valueOf(theme) else null
        // These four come back null when the salt is missing or the stored text is empty;
        // otherwise HashUtils.decryptSafe gets the package-derived secret, the salt and the stored
        // text.
        countryCode = decryptPref(prefs, PreferenceKeys.countryCode)
        stateCode = decryptPref(prefs, PreferenceKeys.stateCode)
        timeZone = prefs.getString(PreferenceKeys.timeZone, null)
        locale = decryptPref(prefs, PreferenceKeys.locale)
        postalCode = decryptPref(prefs, PreferenceKeys.postalCode)
        sdkVersion = prefs.getString(PreferenceKeys.versionInstalled, "")
        pushToken = prefs.getString(PreferenceKeys.pushToken, "")
        language = prefs.getString(PreferenceKeys.uuid, "")
        networkInfo = prefs.getString(PreferenceKeys.macAddress, "")
        firstRun = prefs.getBoolean(PreferenceKeys.firstRun, true)
        deviceKey = prefs.getString(PreferenceKeys.jpServer, "")
        // Falls back to the property manager's current code when the key is absent.
        activePropertyCode = prefs.getString(PreferenceKeys.contentProperty, propertyManager.activePropertyCode)
        // In a standalone app the stored code is pushed into propertyManager. If it differs from
        // the code behind name, the next sharedPrefsName no longer matches loadedPrefsName, and
        // that call loads again from the other property's file.
        if (appContext.isStandaloneApp) {
            val code = activePropertyCode
            if (code != null) {
                propertyManager.activePropertyCode = code
            }
        }
        refreshEnabled = prefs.getBoolean(PreferenceKeys.jpSecureConnection, true)
        // A missing key defaults to isStandaloneApp, which in a standalone app makes
        // isConsentGiven true until a false value is stored.
        syncEnabled = prefs.getBoolean(PreferenceKeys.jpDebug, appContext.isStandaloneApp)
        cachedKey = prefs.getString(PreferenceKeys.cachedKey, null)
        accuracyThreshold = prefs.getFloat(PreferenceKeys.longpollThreshold, 2.0f)
        refreshInterval = prefs.getFloat(PreferenceKeys.longpollDelay, 30.0f)
        deferred = prefs.getBoolean(PreferenceKeys.promptServicePush, false)
        debugMode = prefs.getBoolean(PreferenceKeys.promptServiceCamera, false)
        analyticsEnabled = prefs.getBoolean(PreferenceKeys.promptServiceLocation, false)
        deviceFingerprint = prefs.getString(PreferenceKeys.deviceFingerprint, null)
        retryCount = prefs.getInt(PreferenceKeys.retryCount, -1)
        state = prefs.getString(PreferenceKeys.state, null)
        density = prefs.getFloat(PreferenceKeys.density, 0.0f)
        // Missing coordinates load as UNSET_VALUE.
        latitude = prefs.getFloat(PreferenceKeys.gpsLatitude, UNSET_VALUE)
        longitude = prefs.getFloat(PreferenceKeys.gpsLongitude, UNSET_VALUE)
        altitude = prefs.getFloat(PreferenceKeys.gpsAltitude, UNSET_VALUE)
        bearing = prefs.getFloat(PreferenceKeys.gpsBearing, UNSET_VALUE)
        speed = prefs.getFloat(PreferenceKeys.gpsSpeed, UNSET_VALUE)
        accuracy = prefs.getFloat(PreferenceKeys.gpsAccuracy, UNSET_VALUE)
        locationTime = prefs.getLong(PreferenceKeys.gpsTimestamp, 0L)
        locationProvider = prefs.getString(PreferenceKeys.gpsProvider, null)
        locationString = prefs.getString(PreferenceKeys.locationString, null)
        // A missing string is rebuilt from stored coordinates, e.g. 1.5 and 2.25 give "1.5,2.25".
        // A stored "-1000.0,-1000.0", which is what two UNSET_VALUE coordinates format to, is
        // compared with caseSensitive = false and turned back into null.
        if (locationString == null) {
            if (latitude > UNSET_VALUE && longitude > UNSET_VALUE) {
                locationString = "$latitude,$longitude"
            }
        } else if (JsonEquality.equalsCaseSensitive(locationString, "-1000.0,-1000.0", caseSensitive = false)) {
            locationString = null
        }
        locationAddress = prefs.getString(PreferenceKeys.locationExtra, null)
        locationEnabled = prefs.getBoolean(PreferenceKeys.locationServicesStatus, true)
        notificationsEnabled = prefs.getBoolean(PreferenceKeys.bluetoothStatus, true)
        sdkVersion = prefs.getString(PreferenceKeys.versionInstalled, "")
        // The stored int is mapped back through getNotificationTypeFromCode; saveAllToPrefs writes
        // notificationType.code, and 0 is the fallback for a missing key.
        val notifTypeCode = prefs.getInt(PreferenceKeys.notificationType, 0)
        notificationType = JGOUnityEventsObserver.UnityNotificationType.getNotificationTypeFromCode(notifTypeCode)
        hasPendingChange = prefs.getBoolean(PreferenceKeys.hasPendingChange, false)
        carrier = prefs.getString(PreferenceKeys.carrier, null)
        // Set last, so an exception anywhere above leaves the name unset and the next call runs
        // the whole load again.
        loadedPrefsName = name
    }

    /**
     * Writes only the location group with apply. clearLocation and updateLocation call it after
     * changing the fields, and saveAllToPrefs writes the same keys.
     */
    @Synchronized
    private fun saveLocation() {
        prefsEditor()
            .putFloat(PreferenceKeys.gpsLatitude, latitude)
            .putFloat(PreferenceKeys.gpsLongitude, longitude)
            .putFloat(PreferenceKeys.gpsAltitude, altitude)
            .putFloat(PreferenceKeys.gpsSpeed, speed)
            .putFloat(PreferenceKeys.gpsBearing, bearing)
            .putFloat(PreferenceKeys.gpsAccuracy, accuracy)
            .putLong(PreferenceKeys.gpsTimestamp, locationTime)
            .putString(PreferenceKeys.gpsProvider, locationProvider)
            .putString(PreferenceKeys.locationString, locationString)
            .putString(PreferenceKeys.locationExtra, locationAddress)
            .putBoolean(PreferenceKeys.locationServicesStatus, locationEnabled)
            .apply()
    }

    /**
     * Like most getters here, it loads the file when needed and then returns the cached field.
     */
    fun getPushToken(): String? {
        loadFromPrefs()
        return pushToken
    }

    fun getAttemptCount(): Int {
        loadFromPrefs()
        return attemptCount
    }

    val isTrackingEnabled: Boolean
        get() {
            loadFromPrefs()
            return trackingEnabled
        }

    /**
     * Subscribers receive the editor that saveAllToPrefs is about to commit.
     */
    val editorEvents: EventSource<SharedPreferences.Editor>
        get() = editorObservable

    /** Free-form data the host app stores through JGOSDKDelegate. */
    fun readExtraData(): String =
        appContext.application.getSharedPreferences(sharedPrefsName(), Context.MODE_PRIVATE)
            .getString(PreferenceKeys.extraData, null) ?: ""

    /**
     * Stored straight into the file with no cached field, so readExtraData reads the value back
     * from disk on each call. A null data removes the key, which readExtraData reports as "".
     */
    fun writeExtraData(data: String?) {
        prefsEditor().putString(PreferenceKeys.extraData, data).apply()
    }

    /** The scene stack NavigationStack saved under PreferenceKeys.sceneStack through editorEvents. */
    val authToken: String?
        get() = appContext.application.getSharedPreferences(sharedPrefsName(), Context.MODE_PRIVATE)
            .getString(PreferenceKeys.sceneStack, null)

    fun getInstallId(): String? {
        loadFromPrefs()
        return installId
    }

    /**
     * Writes the key at once without calling loadFromPrefs, so a later first load reads the same
     * value back.
     */
    fun setInstallId(value: String?) {
        installId = value
        prefsEditor().putString(PreferenceKeys.installId, installId).apply()
    }

    fun getDeviceKey(): String? {
        loadFromPrefs()
        return deviceKey
    }

    fun getSessionToken(): String? {
        loadFromPrefs()
        return sessionToken
    }

    /**
     * A missing session id comes back as "" rather than null.
     */
    fun getSessionId(): String {
        loadFromPrefs()
        return sessionId ?: ""
    }

    fun getLastError(): String? {
        loadFromPrefs()
        return lastError
    }

    fun getPostalCode(): String? {
        loadFromPrefs()
        return postalCode
    }

    /**
     * Returns the first six characters of the postal code, e.g. "123456789" gives "123456" while
     * "12345" stays as it is; no code gives "".
     */
    val postalCodePrefix: String
        get() {
            loadFromPrefs()
            val code = postalCode ?: return ""
            return if (code.length > 6) code.substring(0, 6) else code
        }

    fun getActivePropertyCode(): String? {
        loadFromPrefs()
        return activePropertyCode
    }

    fun getCity(): String? {
        loadFromPrefs()
        return city
    }

    fun getRegionCode(): String? {
        loadFromPrefs()
        return regionCode
    }

    fun getStatusBarTheme(): StatusBarTheme? {
        loadFromPrefs()
        return statusBarTheme
    }

    /**
     * Wall-clock milliseconds advanced by the monotonic clock. E.g. built at 1,000,000 with
     * elapsed 5,000, it reads 1,003,000 when elapsed reaches 8,000; later changes to the device
     * clock do not move it.
     */
    val timestamp: Long
        get() = constructedAt + (SystemClock.elapsedRealtime() - constructedElapsed)

    fun getLanguage(): String? {
        loadFromPrefs()
        return language
    }

    fun getLastSyncTime(): Long {
        loadFromPrefs()
        return lastSyncTime
    }

    /**
     * An empty or null value is filled from JGOWirelessAndNetworkInfo.getMacAddress on each call
     * until that returns something non-empty. The result stays in memory and reaches disk only
     * through saveAllToPrefs.
     */
    fun getNetworkInfo(): String? {
        loadFromPrefs()
        if (networkInfo.isNullOrEmpty()) {
            networkInfo = JGOWirelessAndNetworkInfo.getMacAddress()
        }
        return networkInfo
    }

    /**
     * Persists every field at once through saveAllToPrefs.
     */
    fun flush() {
        saveAllToPrefs()
    }

    /**
     * Restores every location field to its unset value, marks location services off and writes the
     * group with saveLocation; hasLocation is false afterwards.
     */
    @Synchronized
    fun clearLocation() {
        latitude = UNSET_VALUE
        longitude = UNSET_VALUE
        altitude = UNSET_VALUE
        speed = UNSET_VALUE
        bearing = UNSET_VALUE
        accuracy = UNSET_VALUE
        locationTime = 0
        locationProvider = null
        locationString = null
        locationAddress = null
        locationEnabled = false
        saveLocation()
    }

    /**
     * These three return the field without loadFromPrefs, so before the first loading call they
     * report false whatever is stored.
     */
    val isDeferred: Boolean get() = deferred
    val isAnalyticsEnabled: Boolean get() = analyticsEnabled
    val isDebugMode: Boolean get() = debugMode
    val isNotificationsEnabled: Boolean
        get() {
            loadFromPrefs()
            return notificationsEnabled
        }
    /**
     * True if either flag is set, so a store with syncEnabled still reports consent after
     * clearConsent.
     */
    val isConsentGiven: Boolean
        get() {
            loadFromPrefs()
            return consentGiven || syncEnabled
        }

    /**
     * Changes memory only; saveAllToPrefs writes density, and getDensity reads the field without
     * loading.
     */
    fun setDensity(value: Float) {
        density = value
    }

    /**
     * True once a fix with a positive timestamp has been stored or loaded; it does not load first.
     */
    fun hasLocation(): Boolean = locationTime > 0

    fun setCookie(cookie: String?) {
        this.cookie = cookie
        prefsEditor().putString(PreferenceKeys.cookie, this.cookie).apply()
    }

    val isLocationEnabled: Boolean
        get() {
            loadFromPrefs()
            return locationEnabled
        }

    fun getAdId(): String? {
        loadFromPrefs()
        return adId
    }

    val isRefreshEnabled: Boolean
        get() {
            loadFromPrefs()
            return refreshEnabled
        }

    /**
     * Returns the field without loading, so it is null until some loading getter has run.
     */
    fun getDeviceFingerprint(): String? = deviceFingerprint

    val isSyncEnabled: Boolean
        get() {
            loadFromPrefs()
            return syncEnabled
        }

    fun getCookie(): String? {
        loadFromPrefs()
        return cookie
    }

    /**
     * Changes memory only. The cleared values reach the file on the next saveAllToPrefs, and a
     * first loadFromPrefs before that would restore the stored ones.
     */
    fun clearConsent() {
        sessionToken = null
        needsSync = false
        consentGiven = false
    }

    fun getCarrier(): String? {
        loadFromPrefs()
        return carrier
    }

    /**
     * Writing null through writePref removes the encrypted entry.
     */
    @Synchronized
    fun clearPostalCode() {
        postalCode = null
        prefsEditor().putString(PreferenceKeys.postalCode, postalCode).apply()
    }

    fun getLatitude(): Float {
        loadFromPrefs()
        return latitude
    }

    /**
     * Writes every field in one editor but does not call loadFromPrefs, so it must follow a load
     * or the declaration defaults replace the stored values. The four encrypted fields go through
     * writePref, each with its own commit before this one. editorEvents subscribers get the editor
     * just before the final synchronous commit.
     */
    @Synchronized
    fun saveAllToPrefs() {
        val prefs = appContext.application.getSharedPreferences(sharedPrefsName(), Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(PreferenceKeys.lastError, lastError)
        editor.putString(PreferenceKeys.sessionKey, sessionToken)
        editor.putString(PreferenceKeys.patronIdHeader, sessionId)
        editor.putBoolean(PreferenceKeys.consentGiven, consentGiven)
        editor.putBoolean(PreferenceKeys.needsSync, needsSync)
        editor.putString(PreferenceKeys.appVersion, appVersion)
        editor.putString(PreferenceKeys.installId, installId)
        editor.putLong(PreferenceKeys.whenPaused, lastSyncTime)
        editor.putLong(PreferenceKeys.requestId, sequence)
        editor.putString(PreferenceKeys.cookie, cookie)
        editor.putString(PreferenceKeys.appId, adId)
        editor.putString(PreferenceKeys.homeTemplateId, accountId)
        editor.putString(PreferenceKeys.homeContentId, displayName)
        editor.putString(PreferenceKeys.statusBarTheme, statusBarTheme?.name)
        editor.putString(
            PreferenceKeys.startTemplateId,
            regionCode
        )
        editor.putString(PreferenceKeys.startContentId, city)
        writePref(prefs, countryCode, PreferenceKeys.countryCode)
        writePref(prefs, stateCode, PreferenceKeys.stateCode)
        editor.putString(PreferenceKeys.timeZone, timeZone)
        writePref(prefs, locale, PreferenceKeys.locale)
        writePref(prefs, postalCode, PreferenceKeys.postalCode)
        editor.putString(PreferenceKeys.pushToken, pushToken)
        editor.putString(
            PreferenceKeys.uuid,
            language
        )
        editor.putString(PreferenceKeys.macAddress, networkInfo)
        editor.putBoolean(PreferenceKeys.firstRun, firstRun)
        editor.putString(PreferenceKeys.contentProperty, activePropertyCode)
        editor.putString(PreferenceKeys.jpServer, deviceKey)
        editor.putBoolean(PreferenceKeys.jpSecureConnection, refreshEnabled)
        editor.putBoolean(PreferenceKeys.jpDebug, syncEnabled)
        editor.putString(PreferenceKeys.cachedKey, cachedKey)
        editor.putFloat(PreferenceKeys.longpollDelay, refreshInterval)
        editor.putFloat(PreferenceKeys.longpollThreshold, accuracyThreshold)
        editor.putString(PreferenceKeys.versionInstalled, sdkVersion)
        editor.putBoolean(PreferenceKeys.promptServicePush, deferred)
        editor.putBoolean(PreferenceKeys.promptServiceCamera, debugMode)
        editor.putBoolean(PreferenceKeys.promptServiceLocation, analyticsEnabled)
        editor.putString(PreferenceKeys.deviceFingerprint, deviceFingerprint)
        editor.putInt(PreferenceKeys.retryCount, retryCount)
        editor.putString(PreferenceKeys.state, state)
        editor.putFloat(PreferenceKeys.gpsLatitude, latitude)
        editor.putFloat(PreferenceKeys.gpsLongitude, longitude)
        editor.putFloat(PreferenceKeys.gpsAltitude, altitude)
        editor.putFloat(PreferenceKeys.gpsAccuracy, accuracy)
        editor.putFloat(PreferenceKeys.gpsSpeed, speed)
        editor.putFloat(PreferenceKeys.gpsBearing, bearing)
        editor.putLong(PreferenceKeys.gpsTimestamp, locationTime)
        editor.putString(PreferenceKeys.gpsProvider, locationProvider)
        editor.putString(
            PreferenceKeys.locationString,
            locationString
        )
        editor.putString(PreferenceKeys.locationExtra, locationAddress)
        editor.putBoolean(PreferenceKeys.locationServicesStatus, locationEnabled)
        editor.putBoolean(PreferenceKeys.bluetoothStatus, notificationsEnabled)
        editor.putFloat(PreferenceKeys.density, density)
        editor.putString(PreferenceKeys.versionInstalled, sdkVersion)
        editor.putInt(PreferenceKeys.notificationType, notificationType.code)
        editor.putBoolean(PreferenceKeys.hasPendingChange, hasPendingChange)
        editor.putString(PreferenceKeys.carrier, carrier)
        editorObservable.post(editor)
        editor.commit()
    }

    fun getLongitude(): Float {
        loadFromPrefs()
        return longitude
    }

    /**
     * Records milliseconds since boot from SystemClock.elapsedRealtime, not wall time, in memory
     * only; resetSyncTime and reset set it back to 0.
     */
    fun markSyncTime() {
        lastSyncTime = SystemClock.elapsedRealtime()
    }

    fun getDisplayName(): String? {
        loadFromPrefs()
        return displayName
    }

    fun getAccountId(): String? {
        loadFromPrefs()
        return accountId
    }

    /**
     * Neither getter loads; both give the in-memory value, which is -1 or null until a load has
     * run.
     */
    fun getRetryCount(): Int = retryCount

    fun getState(): String? = state

    /**
     * Written under the patronIdHeader key, the same key loadFromPrefs reads into sessionId.
     */
    fun setSessionId(value: String) {
        sessionId = value
        prefsEditor().putString(PreferenceKeys.patronIdHeader, sessionId).apply()
    }

    fun getLocationAddress(): String? {
        loadFromPrefs()
        return locationAddress
    }

    fun getLocationString(): String? {
        loadFromPrefs()
        return locationString
    }

    fun getAccuracyThreshold(): Float {
        loadFromPrefs()
        return accuracyThreshold
    }

    fun getRefreshInterval(): Float {
        loadFromPrefs()
        return refreshInterval
    }

    /**
     * Returns the current value and persists the next one, e.g. sequence 5 returns 5 and stores 6.
     * Synchronization keeps two callers from getting the same number.
     */
    @Synchronized
    fun nextSequence(): Long {
        loadFromPrefs()
        return sequence++.also {
            prefsEditor().putLong(PreferenceKeys.requestId, sequence).apply()
        }
    }

    fun getDensity(): Float = density

    fun getLocale(): String? {
        loadFromPrefs()
        return locale
    }

    fun getCountryCode(): String? {
        loadFromPrefs()
        return countryCode
    }

    fun getStateCode(): String? {
        loadFromPrefs()
        return stateCode
    }

    fun getTimeZone(): String? {
        loadFromPrefs()
        return timeZone
    }

    /**
     * These return the values from setNetworkIds without loading.
     */
    fun getCellId(): String? = cellId

    fun getNetworkId(): String? = networkId

    fun getTowerId(): String? = towerId

    /**
     * This and the setters for device key, session token, last error, active property code,
     * refresh and sync flags and needsSync change memory only and reach disk through
     * saveAllToPrefs.
     */
    fun setConsentGiven(flag: Boolean) {
        consentGiven = flag
    }

    fun setDisplayName(displayName: String?) {
        this.displayName = displayName
        prefsEditor().putString(PreferenceKeys.homeContentId, this.displayName).apply()
    }

    fun setDeviceKey(deviceKey: String?) {
        this.deviceKey = deviceKey
    }

    fun setSessionToken(value: String?) {
        sessionToken = value
    }

    fun setLanguage(language: String?) {
        this.language = language
        prefsEditor().putString(PreferenceKeys.uuid, this.language).apply()
    }

    /**
     * Clears the identity and cell fields; with writePrefs false, as reset calls it, nothing is
     * written.
     */
    private fun resetIdentity(writePrefs: Boolean) {
        cookie = null
        accountId = null
        displayName = null
        city = null
        regionCode = null
        networkId = null
        cellId = null
        towerId = null

        if (writePrefs) {
            saveAllToPrefs()
        }
    }

    fun setAdId(advertisingId: String?) {
        adId = advertisingId
        prefsEditor().putString(PreferenceKeys.appId, adId).apply()
    }

    /**
     * Accepts a fix only if its timestamp is newer than the stored one, e.g. stored 100 and new
     * 100 returns false and keeps the old fix. It does not load first, so before loading
     * locationTime is 0 and any positive timestamp wins. locationEnabled is set true either way
     * but saved only when the fix is accepted.
     */
    fun updateLocation(location: Location): Boolean {
        locationEnabled = true
        val time = NetworkLocationManager.timestampSeconds(location)
        if (time > locationTime) {
            this.latitude = location.latitude.toFloat()
            this.latitude = location.latitude.toFloat()
            this.longitude = location.longitude.toFloat()
            this.altitude = location.altitude.toFloat()
            this.speed = location.speed
            this.bearing = location.bearing
            this.accuracy = location.accuracy
            locationTime = time
            locationProvider = location.provider
            // locationAddress holds the formatted detail string, while locationString holds the
            // "lat,lon" pair built from the float-converted coordinates.
            locationAddress = formatLocation(location)
            this.locationString = "$latitude,$longitude"
            saveLocation()
            return true
        }
        return false
    }

    fun setCarrier(value: String?) {
        carrier = value
        prefsEditor().putString(PreferenceKeys.carrier, carrier).apply()
    }

    fun setAccountId(accountId: String?) {
        this.accountId = accountId
        prefsEditor().putString(PreferenceKeys.homeTemplateId, this.accountId).apply()
    }

    /**
     * The locale, state, country and postal code setters store through writePref, which encrypts
     * with the salt and commits synchronously.
     */
    fun setLocale(value: String?) {
        locale = value
        val prefs = appContext.application.getSharedPreferences(sharedPrefsName(), Context.MODE_PRIVATE)
        writePref(prefs, locale, PreferenceKeys.locale)
    }

    fun setTrackingEnabled(flag: Boolean) {
        trackingEnabled = flag
        prefsEditor().putBoolean(PreferenceKeys.returnTimeoutShouldResetWebview, flag).apply()
    }

    fun setStateCode(stateCode: String?) {
        this.stateCode = stateCode
        val prefs = appContext.application.getSharedPreferences(sharedPrefsName(), Context.MODE_PRIVATE)
        writePref(prefs, this.stateCode, PreferenceKeys.stateCode)
    }

    fun setTimeZone(timeZone: String?) {
        this.timeZone = timeZone
        prefsEditor().putString(PreferenceKeys.timeZone, this.timeZone).apply()
    }

    fun setPushToken(pushToken: String?) {
        this.pushToken = pushToken
        prefsEditor().putString(PreferenceKeys.pushToken, this.pushToken).apply()
    }

    fun setLastError(lastError: String?) {
        this.lastError = lastError
    }

    /**
     * Sets the postal code (zip code)
     *
     *
     * Returns true if postal code was changed, false if same
     */
    fun setPostalCode(postalCode: String?): Boolean {
        // Compared case-sensitively through JsonEquality. The field is assigned either way, but an
        // unchanged value skips the write.
        val ret = !JsonEquality.equalsCaseSensitive(this.postalCode, postalCode, caseSensitive = true)
        this.postalCode = postalCode
        if (ret) {
            val prefs = appContext.application.getSharedPreferences(sharedPrefsName(), Context.MODE_PRIVATE)
            writePref(prefs, this.postalCode, PreferenceKeys.postalCode)
        }
        return ret
    }

    fun setActivePropertyCode(activePropertyCode: String?) {
        this.activePropertyCode = activePropertyCode
    }

    fun setCity(city: String?) {
        this.city = city
        prefsEditor().putString(PreferenceKeys.startContentId, this.city).apply()
    }

    fun setDeferred(flag: Boolean) {
        deferred = flag
        prefsEditor().putBoolean(PreferenceKeys.promptServicePush, deferred).apply()
    }

    fun setAttemptCount(count: Int) {
        attemptCount = count
        prefsEditor().putInt(PreferenceKeys.returnTimeoutId, attemptCount).apply()
    }

    fun setNeedsSync(flag: Boolean) {
        needsSync = flag
    }

    fun setAnalyticsEnabled(flag: Boolean) {
        analyticsEnabled = flag
        prefsEditor().putBoolean(PreferenceKeys.promptServiceLocation, analyticsEnabled).apply()
    }

    fun setDebugMode(flag: Boolean) {
        debugMode = flag
        prefsEditor().putBoolean(PreferenceKeys.promptServiceCamera, debugMode).apply()
    }

    fun setCountryCode(countryCode: String?) {
        this.countryCode = countryCode
        val prefs = appContext.application.getSharedPreferences(sharedPrefsName(), Context.MODE_PRIVATE)
        writePref(prefs, this.countryCode, PreferenceKeys.countryCode)
    }

    fun setRefreshEnabled(flag: Boolean) {
        refreshEnabled = flag
    }

    fun setSyncEnabled(flag: Boolean) {
        syncEnabled = flag
    }

    /**
     * An unchanged flag returns early without writing.
     */
    fun setLocationEnabled(enabled: Boolean) {
        if (locationEnabled == enabled) return
        locationEnabled = enabled
        prefsEditor().putBoolean(PreferenceKeys.locationServicesStatus, locationEnabled).apply()
    }

    fun setRegionCode(regionCode: String?) {
        this.regionCode = regionCode
        prefsEditor().putString(PreferenceKeys.startTemplateId, this.regionCode).apply()
    }

    fun setStatusBarTheme(theme: StatusBarTheme?) {
        this.statusBarTheme = theme
        prefsEditor().putString(PreferenceKeys.statusBarTheme, theme?.name).apply()
    }

    /**
     * Clears postal code, install id, sync time and the identity fields in memory only; nothing is
     * written until saveAllToPrefs.
     */
    fun reset() {
        postalCode = null
        installId = null
        lastSyncTime = 0
        resetIdentity(false)
    }

    /**
     * Reads the Base64 (NO_WRAP) salt stored under cryptoSalt; returns null when none exists.
     */
    private fun loadKeyBytes(prefs: SharedPreferences): ByteArray? {
        val base64 = prefs.getString(PreferenceKeys.cryptoSalt, null)
        return if (base64 != null) Base64.decode(base64, Base64.NO_WRAP) else null
    }

    /**
     * Stores a new random salt and commits the given editor, so any puts already made on it are
     * committed too.
     */
    private fun generateKey(editor: SharedPreferences.Editor): ByteArray {
        val secret = HashUtils.randomSalt()
        val base64 = Base64.encodeToString(secret, Base64.NO_WRAP)
        editor.putString(PreferenceKeys.cryptoSalt, base64)
        editor.commit()
        return secret
    }

    fun setNotificationsEnabled(flag: Boolean) {
        notificationsEnabled = flag
        prefsEditor().putBoolean(PreferenceKeys.bluetoothStatus, notificationsEnabled).apply()
    }

    fun resetSyncTime() {
        lastSyncTime = 0
    }

    /**
     * Needs both the stored salt and the package-derived secret. No salt or an empty stored value
     * gives null without calling decryptSafe.
     */
    private fun decryptPref(prefs: SharedPreferences, key: String): String? {
        var ret: String? = null
        val secret = loadKeyBytes(prefs)
        if (secret != null) {
            val name = HashUtils.deriveSecret(appContext.packageName)
            var stored = prefs.getString(key, "")
            if (stored == null) {
                stored = ""
            }
            if (stored.isNotEmpty()) {
                ret = HashUtils.decryptSafe(name, secret, stored)
            }
        }
        return ret
    }

    /**
     * True if either value differs case-sensitively from the current field; the fields are
     * compared as they are, without loading.
     */
    fun hasRegionChanged(regionCode: String?, city: String?): Boolean {
        return !JsonEquality.equalsCaseSensitive(this.regionCode, regionCode, caseSensitive = true) ||
                !JsonEquality.equalsCaseSensitive(this.city, city, caseSensitive = true)
    }

    /**
     * Uses the existing salt or creates one on the same editor. Null or empty text puts null,
     * which SharedPreferences treats as removing the key, and the commit is synchronous.
     */
    private fun writePref(prefs: SharedPreferences, stringToSave: String?, key: String) {
        val editor = prefs.edit()
        var secret = loadKeyBytes(prefs)
        if (secret == null) {
            secret = generateKey(editor)
        }
        val name = HashUtils.deriveSecret(appContext.packageName)
        editor.putString(key, if (!stringToSave.isNullOrEmpty()) HashUtils.encryptSafe(name, secret, stringToSave) else null)
        editor.commit()
    }

    /**
     * Produces "altitude/accuracy/0/speed/bearing/timestampSeconds/provider" in the US locale.
     * E.g. 12.6, 3.456, 1.4, 90.2, 1234 and "gps" give "13/3.46/0/1/90/1234/gps", and a null
     * location gives "".
     */
    @Synchronized
    fun formatLocation(location: Location?): String {
        return if (location == null) {
            ""
        } else String.format(
            Locale.US,
            "%.0f/%.2f/%d/%.0f/%.0f/%d/%s",
            location.altitude,
            location.accuracy,
            0,
            location.speed,
            location.bearing,
            NetworkLocationManager.timestampSeconds(location),
            location.provider
        )
    }

    fun setNetworkIds(networkId: String?, cellId: String?, towerId: String?) {
        this.networkId = networkId
        this.cellId = cellId
        this.towerId = towerId

        prefsEditor()
            .putString(PreferenceKeys.networkId, this.networkId)
            .putString(PreferenceKeys.cellId, this.cellId)
            .putString(PreferenceKeys.towerId, this.towerId)
            .apply()
    }

    /**
     * Keeps both values in memory and writes them together: longpollDelay holds refreshInterval
     * and longpollThreshold holds accuracyThreshold.
     */
    fun setRefreshParams(accuracyThreshold: Float, refreshInterval: Float) {
        this.accuracyThreshold = accuracyThreshold
        this.refreshInterval = refreshInterval
        prefsEditor()
            .putFloat(PreferenceKeys.longpollDelay, this.refreshInterval)
            .putFloat(PreferenceKeys.longpollThreshold, this.accuracyThreshold)
            .apply()
    }

    fun hasUserChanged(accountId: String?, displayName: String?): Boolean {
        return !JsonEquality.equalsCaseSensitive(this.accountId, accountId, caseSensitive = true) ||
                !JsonEquality.equalsCaseSensitive(this.displayName, displayName, caseSensitive = true)
    }

    companion object {
        private val TAG = SettingsStore::class.java.simpleName
        /**
         * Name of the legacy shared file and the suffix of each property file.
         */
        private var prefsName = "JGOSettings"
        /**
         * Sentinel for location fields that have no value.
         */
        private var UNSET_VALUE: Float = -1000f

        /**
         * Returns the instance held by ServiceContainer.container.
         */
        @JvmStatic
        fun getInstance(): SettingsStore = ServiceContainer.container.settingsStore
    }
}
