/*
 * Turns a property code plus optional settings into an immutable property description. Values are
 * gathered on the mutable Builder, either set directly or filled from a string map by
 * parseBuildConfigProp, and build() copies them into the read-only fields. Validation happens at
 * both stages: the Builder rejects a blank code or SMS keyword, and construction rejects a missing
 * or blank API key. Splash colours get fixed defaults when unset, and the version strings are
 * constants.
 */
package com.calreren.sdk.property

import com.calreren.sdk.ui.activity.StatusBarTheme
import com.calreren.sdk.util.SdkLog
import java.util.Locale

class JGOProperty private constructor(builder: JGOProperty.Builder) {

    /**
     * Holds settings before validation; each field starts at a default and can be overwritten any
     * number of times before build().
     */
    class Builder(val propertyCode: String) {
        init {
            require(propertyCode.isNotBlank()) { "Property code must not be blank" }
        }

        var isPreviewApp: Boolean = false
        var propertyWebsiteUrl: String? = null
        /**
         * Defaults to the code as given at construction, so setting it is only needed to differ
         * from the code.
         */
        var smsKeyword: String = propertyCode
            set(value) {
                if (value.isBlank()) {
                    throw IllegalArgumentException("smsKeyword must not be blank")
                }
                field = value
            }
        var apiKey: String? = null
        var fbAppId: String? = null
        var splashLoaderBar: String? = null
        var splashLoaderBackground: String? = null
        var navigationBarColor: String? = null
        var splashStatusBarTheme: StatusBarTheme? = null
        var supportBeacon: Boolean = false
        var supportUnity: Boolean = false
        var p4fBundle: String? = null
        var supportUSB: Boolean = false
        var isDebug: Boolean = false
        var propName: String? = null

        /**
         * Throws IllegalArgumentException unless apiKey has been set to a non-blank value.
         */
        fun build() = JGOProperty(this)
    }

    companion object {
        @JvmStatic
        fun parseBuildConfigProp(
            propCode: String,
            config: Map<String, String?>,
            isDebug: Boolean
        ): JGOProperty {
            // Reads every map entry onto a fresh Builder; the order of keys does not matter
            // because each key sets a different field.
            val builder = Builder(propCode)

            builder.isDebug = isDebug

            for (key in config.keys) {
                val value = config[key]

                // For the Boolean keys, Boolean.valueOf yields true only for "true" ignoring case,
                // so a null or other text gives false. For overrideSmsKeyword, a null value throws
                // NullPointerException and a blank one is rejected by the setter.
                when (key) {
                    "propName" -> builder.propName = value
                    "p4fBundle" -> builder.p4fBundle = value
                    "isPreviewApp" -> builder.isPreviewApp = java.lang.Boolean.valueOf(value)
                    "websiteUrl" -> builder.propertyWebsiteUrl = value
                    "overrideSmsKeyword" -> builder.smsKeyword = value!!
                    "apiKey" -> builder.apiKey = value
                    "fbAppId" -> builder.fbAppId = value
                    "splashLoaderBar" -> builder.splashLoaderBar = value
                    "splashLoaderBackground" -> builder.splashLoaderBackground = value
                    "navigationBarColor" -> builder.navigationBarColor = value
                    "splashStatusBarTheme" -> {
                        // Upper-casing with Locale.US lets the map value be given in any case; a
                        // name matching no StatusBarTheme constant leaves the theme null.
                        if (value != null) {
                            try {
                                builder.splashStatusBarTheme = StatusBarTheme.valueOf(
                                    value.uppercase(Locale.US))
                            } catch (e: IllegalArgumentException) {
                                // it's ok to swallow this
                            }
                        }
                    }
                    "supportBeacon" -> builder.supportBeacon = java.lang.Boolean.valueOf(value)
                    "supportUnity" -> builder.supportUnity = java.lang.Boolean.valueOf(value)
                    "supportUSB" -> builder.supportUSB = java.lang.Boolean.valueOf(value)

                    "overridePropCode", "propCode", "scheme",
                    "upsightPublicKey", "upsightAppToken",
                    "supportOpenKey", "supportIgt",
                    "supportKeypr", "supportGtconnect" -> {
                        // intentional no-op
                    }

                    else -> SdkLog.log(TAG, "unknown property config key: $key")
                }
            }

            // Fails here if the map had no usable apiKey entry, since the constructor requires
            // one.
            return builder.build()
        }

        private val TAG = JGOProperty::class.java.simpleName
    }

    val isPreviewApp: Boolean = builder.isPreviewApp
    val propertyWebsiteUrl: String? = builder.propertyWebsiteUrl
    /**
     * Repeats the Builder's check; the Builder's init already rejects a blank code, so this branch
     * is not reached through build().
     */
    val propertyCode = builder.propertyCode.let {
        if (it.isNotBlank()) {
            it
        } else {
            throw IllegalArgumentException("Property code must not be blank")
        }
    }
    val smsKeyword = builder.smsKeyword
    val apiKey: String = builder.apiKey.let {
        if (it.isNullOrBlank()) {
            throw IllegalArgumentException("API key must not be blank")
        } else {
            it
        }
    }
    val fbAppId: String? = builder.fbAppId
    /**
     * An unset splash colour falls back to a fixed hex colour, so callers always get a non-null
     * string.
     */
    val splashLoaderBar: String = builder.splashLoaderBar ?: "#0067c0"
    val splashLoaderBackground: String = builder.splashLoaderBackground ?: "#939393"
    val navigationBarColor: String? = builder.navigationBarColor
    val splashStatusBarTheme: StatusBarTheme? = builder.splashStatusBarTheme
    /**
     * Makes the Java getter supportBeacon() instead of getSupportBeacon(); the same holds for
     * supportUnity and supportUSB below.
     */
    @get:JvmName("supportBeacon")
    val supportBeacon: Boolean = builder.supportBeacon
    @get:JvmName("supportUnity")
    val supportUnity: Boolean = builder.supportUnity
    val p4fBundle: String? = builder.p4fBundle
    @get:JvmName("supportUSB")
    val supportUSB: Boolean = builder.supportUSB
    val isDebug: Boolean = builder.isDebug
    val propName: String? = builder.propName

    /**
     * Creates a new array on every read, so a caller changing it does not affect later reads.
     */
    val swipeRefreshColors: Array<String>
        get() = arrayOf(
            "#6a6a6a", "#505050", "#373737", "#1d1d1d"
        )

    /**
     * True only for the exact lower-case code "test".
     */
    val isTest: Boolean get() = "test" == propertyCode
    fun supportGeofence(): Boolean = true

    override fun toString(): String = String.format(
        "property(%s) isPreviewApp=%b, websiteURL=%s fbAppId=%s",
        propertyCode, isPreviewApp, propertyWebsiteUrl, fbAppId
    )

    val appVersion: String
        get() = "3.2.190823"
    val marketingVersion: String
        get() = "3.2.0"
    val jcpVersion: String
        get() = "3.2"
}
