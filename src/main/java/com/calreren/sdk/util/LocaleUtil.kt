/*
 * Caches the default locale string on its first read, and switches the app language by changing
 * both the JVM default locale and the given context's resource configuration.
 */
package com.calreren.sdk.util

import android.content.Context
import java.util.Locale

object LocaleUtil {
    private var locale: String? = null

    @JvmStatic
    val cachedLocale: String
        get() = locale ?: Locale.getDefault().toString().also {
            locale = it
        }

    /** The default locale as a BCP 47 tag, e.g. "en-US". */
    @JvmStatic
    fun getLocaleTag(): String = Locale.getDefault().toLanguageTag()

    @JvmStatic
    fun setLocale(context: Context, localeLanguage: String) {
        // The locale is built from a language alone, so it carries no country.
        val locale = Locale(localeLanguage)
        Locale.setDefault(locale)
        val resources = context.resources
        val config = resources.configuration

        config.locale = locale
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
