/*
 * Builds absolute URLs from the settings store. baseUrl picks the scheme and host, and the
 * variables, scene and API helpers append fixed paths to it. resolveUrl prefixes site-relative
 * paths with the base before escaping them.
 */
package com.calreren.sdk.box

import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.util.SdkLog
import java.util.Locale

/**
 * Builds various URLs based on current settings, such as
 * the variables URL, scene URLs and API URLs
 */
internal object UrlBuilder {
    @JvmStatic
    fun getVariablesUrl() : String = String.format(Locale.US, "%s/v2/variables", baseUrl)

    @JvmStatic
    val baseUrl: String?
        get() {
            val settings = SettingsStore.getInstance()
            val subdomain = settings.getDeviceKey()
            val propCode = settings.getActivePropertyCode()
            // The scheme is https only when refresh is enabled. A log override, when set, replaces
            // the whole base. Otherwise an empty device key puts the property code as a subdomain
            // of a fixed domain, a key containing a dot is used as the full host, and any other
            // key becomes the subdomain.
            val prot = if (settings.isRefreshEnabled) "https" else "http"
            
            return SdkLog.baseUrlOverride
                ?: if (subdomain.isNullOrEmpty()) String.format(Locale.US, "%s://%s.appvendor.example", prot, propCode)
                else if (subdomain.contains(".")) String.format(Locale.US, "%s://%s", prot, subdomain)
                else String.format(Locale.US, "%s://%s.appvendor.example", prot, subdomain)
        }

    @JvmStatic
    fun resolveUrl(url: String): String {
        var resolved = url
        // Only paths starting with a slash get the base prefix, so "/a b.png" becomes the base
        // plus "/a%20b.png". Absolute URLs are only escaped.
        if (resolved.startsWith("/")) {
            resolved = String.format(Locale.US, "%s%s", baseUrl, resolved)
        }
        return encodeUrl(resolved)
    }

    /**
     * Only spaces and apostrophes are escaped; every other character passes through unchanged.
     */
    @JvmStatic
    fun encodeUrl(origStr: String): String =
        if (origStr.isNotEmpty()) origStr
            .replace(" ", "%20")
            .replace("'", "%27")
        else origStr

    @JvmStatic
    fun resolveUrlOrNull(url: String?): String? = if (url.isNullOrEmpty()) null else resolveUrl(url)

    @JvmStatic
    fun getSceneUrl(sceneId: String): String = String.format(Locale.US, "%s/v2/scene/%s", baseUrl, sceneId)

    @JvmStatic
    fun getApiUrl(endpoint: String): String = String.format(Locale.US, "%s/v2/%s", baseUrl, endpoint)
}
