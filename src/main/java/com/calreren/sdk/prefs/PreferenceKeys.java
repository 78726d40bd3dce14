/*
 * Holds the text of setting keys as static fields: public ones are reached directly, private ones
 * through instance getters on the singleton instance. Each getter returns the current value of one
 * static field, so reassigning a public field changes what its getter returns. Static
 * initialisation runs in textual order: every field declaration first, then the static block,
 * which assigns the same text again to each non-final field from nameKey through extraData and
 * creates instance last. The fields from appVersion through towerId have no getters and are set
 * only by their declarations.
 */
package com.calreren.sdk.prefs;

public final class PreferenceKeys {
    /**
     * Private, so the object built at the end of the static block is the only one this class
     * makes; the getters need it because they are instance methods over static fields.
     */
    private PreferenceKeys() {
    }

    /**
     * Getters return the key text itself, such as "longpoll_threshold" here, not any value saved
     * under that key; each is final and reads one static field at call time.
     */
    public final String getLongpollThreshold() {
        return longpollThreshold;
    }

    public final String getMacAddress() {
        return macAddress;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final String getOrigBrightness() {
        return origBrightness;
    }

    /**
     * Named unlike its field: it returns nameKey, whose text is "name".
     */
    public final String getName() {
        return nameKey;
    }

    public final String getSessionKey() {
        return sessionKey;
    }

    /**
     * previewApikey, previewConsoleKey and previewLastJson are private, so this getter and the
     * next two are how other classes read them.
     */
    public final String getPreviewApikey() {
        return previewApikey;
    }

    public final String getPreviewConsoleKey() {
        return previewConsoleKey;
    }

    public final String getPreviewLastJson() {
        return previewLastJson;
    }

    public final String getPromptServiceCamera() {
        return promptServiceCamera;
    }

    public final String getPromptServiceLocation() {
        return promptServiceLocation;
    }

    public final String getPromptServicePush() {
        return promptServicePush;
    }

    public final String getPushContentId() {
        return pushContentId;
    }

    public final String getPushSceneId() {
        return pushSceneId;
    }

    public final String getPushSmsKeyword() {
        return pushSmsKeyword;
    }

    public final String getPushToken() {
        return pushToken;
    }

    public final String getReturnTimeoutId() {
        return returnTimeoutId;
    }

    public final String getReturnTimeoutShouldResetWebview() {
        return returnTimeoutShouldResetWebview;
    }

    /**
     * Returns "rivers_has_sent_floodlights"; the key text carries a prefix that the field and
     * getter names do not.
     */
    public final String getHasSentFloodlights() {
        return hasSentFloodlights;
    }

    public final String getCryptoSalt() {
        return cryptoSalt;
    }

    public final String getDebugEnabled() {
        return debugEnabled;
    }

    public final String getForceUpgradeRequired() {
        return forceUpgradeRequired;
    }

    public final String getForceUpgradeMinimumVersion() {
        return forceUpgradeMinimumVersion;
    }

    /**
     * Its text, "x-calreren-patron-id", is lowercase and hyphenated, unlike the underscore or
     * camel-case keys around it.
     */
    public final String getPatronIdHeader() {
        return patronIdHeader;
    }

    public final String getServerResetKey() {
        return serverResetKey;
    }

    public final String getStartContentId() {
        return startContentId;
    }

    /**
     * appId and the start, home, returnTimeout and statusBarTheme keys use camel-case text that
     * matches their field names, unlike the underscore keys elsewhere.
     */
    public final String getAppId() {
        return appId;
    }

    public final String getStartTemplateId() {
        return startTemplateId;
    }

    public final String getBeaconRegions() {
        return beaconRegions;
    }

    public final String getStatusBarTheme() {
        return statusBarTheme;
    }

    public final String getBluetoothStatus() {
        return bluetoothStatus;
    }

    public final String getUuid() {
        return uuid;
    }

    public final String getContentProperty() {
        return contentProperty;
    }

    public final String getVersionInstalled() {
        return versionInstalled;
    }

    public final String getExtraData() {
        return extraData;
    }

    public final String getWasConnected() {
        return wasConnected;
    }

    public final String getGaPropertyId() {
        return gaPropertyId;
    }

    public final String getWhenPaused() {
        return whenPaused;
    }

    public final String getGpsAccuracy() {
        return gpsAccuracy;
    }

    public final String getWiEmailUsername() {
        return wiEmailUsername;
    }

    public final String getGpsAltitude() {
        return gpsAltitude;
    }

    public final String getWiLastNotification() {
        return wiLastNotification;
    }

    public final String getGpsBearing() {
        return gpsBearing;
    }

    public final String getGpsLatitude() {
        return gpsLatitude;
    }

    /**
     * Returns "gps_longtiude", whose letters differ from the field name; anything matching on this
     * key depends on that exact text.
     */
    public final String getGpsLongitude() {
        return gpsLongitude;
    }

    public final String getGpsProvider() {
        return gpsProvider;
    }

    public final String getGpsSpeed() {
        return gpsSpeed;
    }

    public final String getGpsTimestamp() {
        return gpsTimestamp;
    }

    public final String getHomeContentId() {
        return homeContentId;
    }

    public final String getHomeTemplateId() {
        return homeTemplateId;
    }

    public final String getInBeaconId() {
        return inBeaconId;
    }

    public final String getInFencesId() {
        return inFencesId;
    }

    public final String getJpDebug() {
        return jpDebug;
    }

    public final String getJpSecureConnection() {
        return jpSecureConnection;
    }

    public final String getJpServer() {
        return jpServer;
    }

    public final String getJpSite() {
        return jpSite;
    }

    public final String getLocationExtra() {
        return locationExtra;
    }

    public final String getLocationServicesStatus() {
        return locationServicesStatus;
    }

    public final String getLocationString() {
        return locationString;
    }

    public final String getLongpollDelay() {
        return longpollDelay;
    }


    /**
     * These initialisers run before the static block, which then reassigns the same text to each
     * non-final field; editing a key here alone would be undone by the block, so both places must
     * change together.
     */
    private static String nameKey = "name";
    /**
     * Public and non-final, like most keys here, so any class may reassign it; getSessionKey then
     * returns the new text.
     */
    public static String sessionKey = "session_key";
    public static String pushToken = "push_token";
    public static String macAddress = "mac_address";
    private static String wasConnected = "was_connected";
    public static String uuid = "uuid";
    public static String jpServer = "jp_server";
    private static final String jpServerIp = "jp_server_ip";
    private static String jpSite = "jp_site";
    public static String jpSecureConnection = "jp_secure_connection";
    public static String jpDebug = "jp_debug";
    private static String debugEnabled = "debug_enabled";
    private static String forceUpgradeRequired = "force_upgrade_required";
    private static String forceUpgradeMinimumVersion = "force_upgrade_minimum_version";
    public static String patronIdHeader = "x-calreren-patron-id";
    private static String serverResetKey = "server_reset_key";

    /**
     * Public with no getter, so it can only be read directly as PreferenceKeys.sceneStack; the
     * static block still reassigns it.
     */
    public static String sceneStack = "scene_stack";

    public static String whenPaused = "when_paused";

    public static String versionInstalled = "version_installed";

    public static String requestId = "request_id";

    public static String contentProperty = "content_property";
    public static String appId = "appId";
    public static String startTemplateId = "startTemplateId";
    public static String startContentId = "startContentId";
    public static String homeTemplateId = "homeTemplateId";
    public static String homeContentId = "homeContentId";
    public static String returnTimeoutId = "returnTimeoutId";
    public static String returnTimeoutShouldResetWebview = "returnTimeoutShouldResetWebview";
    public static String statusBarTheme = "statusBarTheme";
    private static String previewApikey = "preview_apikey";
    private static String previewConsoleKey = "preview_consoleKey";
    private static String previewLastJson = "preview_lastjson";
    public static String gpsLatitude = "gps_latitude";
    /**
     * Keep this text exactly as written, "gps_longtiude"; code that finds data by this key matches
     * those letters, so changing them would stop matching what is kept under the present text.
     */
    public static String gpsLongitude = "gps_longtiude";
    public static String gpsAltitude = "gps_altitude";
    public static String gpsSpeed = "gps_speed";
    public static String gpsBearing = "gps_bearing";
    public static String gpsAccuracy = "gps_accuracy";
    public static String gpsTimestamp = "gps_timestamp";
    public static String gpsProvider = "gps_provider";
    public static String locationString = "location_string";
    public static String locationExtra = "location_extra";
    public static String locationServicesStatus = "location_services_status";
    public static String bluetoothStatus = "bluetooth_status";
    private static String pushSceneId = "push_sceneId";
    private static String pushContentId = "push_contentId";
    private static String pushSmsKeyword = "push_smsKeyword";
    private static String gaPropertyId = "ga_propertyId";
    public static String longpollThreshold = "longpoll_threshold";
    public static String longpollDelay = "longpoll_delay";
    public static String promptServiceLocation = "prompt_service_location";
    public static String promptServicePush = "prompt_service_push";
    public static String promptServiceCamera = "prompt_service_camera";
    private static final String promptServiceWriteCalendar = "prompt_service_write_calendar";
    private static String beaconRegions = "beacon_regions";
    private static String inBeaconId = "in_beacon_id";
    private static String inFencesId = "in_fences_id";
    private static String origBrightness = "orig_brightness";
    private static String wiEmailUsername = "wi_email_username";
    private static String wiLastNotification = "wi_last_notification";
    private static String hasSentFloodlights = "rivers_has_sent_floodlights";
    public static String cryptoSalt = "crypto_salt";
    public static String extraData = "extra_data";

    /**
     * Settings stored under their own keys.
     */
    public static String appVersion = "app_version";
    /**
     * Like appVersion above, this field and the rest down to towerId have only their declaration
     * initialiser and no getter, so they are read as PreferenceKeys fields and nothing in this
     * class reassigns them.
     */
    public static String cachedKey = "cached_key";
    public static String carrier = "carrier";
    public static String cellId = "cell_id";
    public static String consentGiven = "consent_given";
    public static String cookie = "cookie";
    public static String countryCode = "country_code";
    public static String density = "density";
    public static String deviceFingerprint = "device_fingerprint";
    public static String firstRun = "first_run";
    public static String hasPendingChange = "has_pending_change";
    public static String installId = "install_id";
    public static String lastError = "last_error";
    public static String locale = "locale";
    public static String needsSync = "needs_sync";
    public static String networkId = "network_id";
    public static String notificationType = "notification_type";
    public static String postalCode = "postal_code";
    public static String retryCount = "retry_count";
    public static String state = "state";
    /**
     * Set once here; unlike the keys above it is absent from the static block.
     */
    public static String stateCode = "state_code";
    public static String timeZone = "time_zone";
    public static String towerId = "tower_id";

    /**
     * Built last in the static block, after every key already holds its text; it carries no state
     * of its own, so every getter call on it reads the shared static fields.
     */
    public static final PreferenceKeys instance;

    static {
        // Reassigns each non-final key from nameKey to extraData the same text as its declaration;
        // the appVersion group and the two final keys are left to their declarations.
        nameKey = "name";
        sessionKey = "session_key";
        pushToken = "push_token";
        macAddress = "mac_address";
        wasConnected = "was_connected";
        uuid = "uuid";
        jpServer = "jp_server";
        jpSite = "jp_site";
        jpSecureConnection = "jp_secure_connection";
        jpDebug = "jp_debug";
        debugEnabled = "debug_enabled";
        forceUpgradeRequired = "force_upgrade_required";
        forceUpgradeMinimumVersion = "force_upgrade_minimum_version";
        patronIdHeader = "x-calreren-patron-id";
        serverResetKey = "server_reset_key";
        sceneStack = "scene_stack";
        whenPaused = "when_paused";
        versionInstalled = "version_installed";
        requestId = "request_id";
        contentProperty = "content_property";
        appId = "appId";
        startTemplateId = "startTemplateId";
        startContentId = "startContentId";
        homeTemplateId = "homeTemplateId";
        homeContentId = "homeContentId";
        returnTimeoutId = "returnTimeoutId";
        returnTimeoutShouldResetWebview = "returnTimeoutShouldResetWebview";
        statusBarTheme = "statusBarTheme";
        previewApikey = "preview_apikey";
        previewConsoleKey = "preview_consoleKey";
        previewLastJson = "preview_lastjson";
        gpsLatitude = "gps_latitude";
        gpsLongitude = "gps_longtiude";
        gpsAltitude = "gps_altitude";
        gpsSpeed = "gps_speed";
        gpsBearing = "gps_bearing";
        gpsAccuracy = "gps_accuracy";
        gpsTimestamp = "gps_timestamp";
        gpsProvider = "gps_provider";
        locationString = "location_string";
        locationExtra = "location_extra";
        locationServicesStatus = "location_services_status";
        bluetoothStatus = "bluetooth_status";
        pushSceneId = "push_sceneId";
        pushContentId = "push_contentId";
        pushSmsKeyword = "push_smsKeyword";
        gaPropertyId = "ga_propertyId";
        longpollThreshold = "longpoll_threshold";
        longpollDelay = "longpoll_delay";
        promptServiceLocation = "prompt_service_location";
        promptServicePush = "prompt_service_push";
        promptServiceCamera = "prompt_service_camera";
        beaconRegions = "beacon_regions";
        inBeaconId = "in_beacon_id";
        inFencesId = "in_fences_id";
        origBrightness = "orig_brightness";
        wiEmailUsername = "wi_email_username";
        wiLastNotification = "wi_last_notification";
        hasSentFloodlights = "rivers_has_sent_floodlights";
        cryptoSalt = "crypto_salt";
        extraData = "extra_data";


        // Created only after all assignments above, so by the time another class can use instance
        // every key field already holds its text.
        PreferenceKeys keys = new PreferenceKeys();
        instance = keys;
    }
}
