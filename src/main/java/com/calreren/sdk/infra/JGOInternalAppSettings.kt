/*
 * Builds a debug settings form as a table of labelled rows and writes the values chosen in it back
 * to stored settings. The static createDebugLayout stacks rows made by createRow and gives each
 * value view a resource id. showDebugDialog posts a DebugDialog on the UI thread, at most once per
 * initialized flag and only for debuggable apps or debug properties. saveAndApply compares the new
 * values with the stored ones, then resets, clears consent or refreshes as the changes require,
 * through the injected stores and ServiceContainer.
 */
package com.calreren.sdk.infra

import android.annotation.TargetApi
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.calreren.sdk.R
import com.calreren.sdk.network.RequestManager
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.prefs.StateCache
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.ui.activity.JGOMainActivity
import com.calreren.sdk.util.JsonEquality

/**
 * Debug settings dialog support: builds the settings table (property, server, secure, clear
 * data, debug, device token) and applies changed values, clearing stored data where needed.
 */
class JGOInternalAppSettings internal constructor(
    private val networkQueue: RequestManager,
    private val report: JGOReport,
    internal val settings: SettingsStore,
    private val appDelegate: AppDelegate,
    private val appContext: AppContext,
    internal val propertyManager: JGOPropertyManager,
    private val persistentStoreLoader: StateCache,
    internal val uuid: DeviceIdentifier
) {
    companion object {
        private const val TAG = "JGOInternalAppSettings"

        /**
         * Returns the instance held by ServiceContainer, so every caller shares the same
         * initialized flag and stores.
         */
        @JvmStatic
        fun getInstance(): JGOInternalAppSettings {
            return ServiceContainer.container.internalSettings
        }

        @Suppress("MagicNumber")
        fun createDebugLayout(showProperty: Boolean): TableLayout {
            val activity = AppDelegate.instance.activity
            val layout = TableLayout(activity)
            val params = TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(Dimens.dpToPx(10), 0, Dimens.dpToPx(10), 0)
            layout.layoutParams = params
            layout.gravity = Gravity.CENTER
            // Column 1 is the value column because createRow adds the label first; stretching it
            // lets the inputs fill the width the labels leave.
            layout.setColumnStretchable(1, true)
            if (showProperty) {
                layout.addView(
                    createRow(
                        "Property",
                        R.id.debug_dialog_property_spinner,
                        DebugDialogTableRow.SPINNER
                    )
                )
            }
            layout.addView(
                createRow(
                    "Server",
                    R.id.debug_dialog_server_edittext,
                    DebugDialogTableRow.EDITTEXT
                )
            )
            layout.addView(
                createRow(
                    "Secure",
                    R.id.debug_dialog_secure_switch,
                    DebugDialogTableRow.SWITCH
                )
            )
            layout.addView(
                createRow(
                    "Clear Data",
                    R.id.debug_dialog_cleardata_switch,
                    DebugDialogTableRow.SWITCH
                )
            )
            layout.addView(
                createRow(
                    "Debug",
                    R.id.debug_dialog_debug_switch,
                    DebugDialogTableRow.SWITCH
                )
            )
            layout.addView(
                createRow(
                    "Device Token",
                    R.id.debug_dialog_device_token_text,
                    DebugDialogTableRow.TEXTVIEW
                )
            )
            return layout
        }

        /**
         * Adds a label view, then one value view chosen by row kind and given the passed id.
         * TargetApi covers the API 23 calls, each of which sits behind an SDK_INT check.
         */
        @TargetApi(Build.VERSION_CODES.M)
        private fun createRow(
            label: String,
            id: Int,
            row: DebugDialogTableRow
        ): TableRow {
            val activity = AppDelegate.instance.activity
            val tableRow = TableRow(activity)
            tableRow.background = null
            val labelParams = TableRow.LayoutParams()
            labelParams.setMargins(Dimens.dpToPx(5), 0, 0, 0)
            val labelView = TextView(activity)
            val pad = Dimens.dpToPx(3)
            labelView.setPadding(pad, pad, pad, pad)
            labelView.text = label
            // setTextAppearance(int) exists only from API 23; older devices need the deprecated
            // overload that takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                labelView.setTextAppearance(android.R.style.TextAppearance_Medium)
            } else {
                @Suppress("DEPRECATION")
                labelView.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
            }
            tableRow.addView(labelView, labelParams)
            when (row) {
                DebugDialogTableRow.SWITCH -> {
                    val switchView = Switch(activity)
                    val valueParams = TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    switchView.id = id
                    // Only show the on/off text where the platform supports it
                    try {
                        // getMethod throws when setShowText is missing, which skips the assignment
                        // below; both exceptions are swallowed, so the switch simply shows no
                        // on/off text.
                        Switch::class.java.getMethod(
                            "setShowText",
                            java.lang.Boolean.TYPE
                        )
                        switchView.showText = true
                    } catch (e: NoSuchMethodException) {
                    } catch (e: SecurityException) {
                    }
                    tableRow.addView(switchView, valueParams)
                    // Switch text style is set only on API 23 and later; older devices keep the
                    // default style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        switchView.setSwitchTextAppearance(activity, android.R.style.TextAppearance_Medium)
                    }
                }
                DebugDialogTableRow.EDITTEXT -> {
                    val text = EditText(activity)
                    val valueParams = TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    text.id = id
                    text.setSingleLine()
                    tableRow.addView(text, valueParams)
                }
                DebugDialogTableRow.TEXTVIEW -> {
                    val valueView = TextView(activity)
                    val valueParams =
                        TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // A 10dp right margin and right gravity align the token text to the right side
                    // of the row, clear of the edge.
                    valueParams.setMargins(0, 0, Dimens.dpToPx(10), 0)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        @Suppress("DEPRECATION")
                        valueView.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
                    } else {
                        valueView.setTextAppearance(android.R.style.TextAppearance_Medium)
                    }
                    valueView.gravity = Gravity.RIGHT
                    valueView.id = id
                    tableRow.addView(valueView, valueParams)
                }
                DebugDialogTableRow.SPINNER -> {
                    val spinner = Spinner(activity)
                    val valueParams = TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    spinner.id = id
                    tableRow.addView(spinner, valueParams)
                }
                else -> throw IllegalArgumentException(row.name)
            }
            return tableRow
        }

        private enum class DebugDialogTableRow {
            EDITTEXT, SWITCH, TEXTVIEW, SPINNER
        }
    }

    /**
     * Guards showDebugDialog: once true, further calls return at once until setInitialized(false)
     * is called.
     */
    private var initialized: Boolean = false

    fun setInitialized(value: Boolean) {
        this.initialized = value
    }

    /**
     * The flag is set before the debug check, so even a call that shows nothing blocks later
     * calls. If there is no current activity the dialog is skipped, but the flag stays set.
     */
    fun showDebugDialog() {
        if (this.initialized) {
            return
        }
        this.initialized = true

        val isDebugApp: Boolean = appContext.isDebug

        val debug: Boolean = propertyManager.activeProperty.isDebug

        // Shows only when the app is debuggable or the active property is flagged debug; for
        // example, a release app whose active property is debug still gets the dialog.
        if (!isDebugApp && !debug) {
            return
        }

        val activity = appDelegate.activity
        activity?.runOnUiThread(
            DebugDialog(
                this,
                isDebugApp,
                activity
            )
        )
    }


    /**
     * Applies the values from the debug dialog. All change flags are computed from stored settings
     * before any write, because later writes would make the comparisons see the new values.
     */
    internal fun saveAndApply(
        propertyCode: String?,
        deviceKey: String?,
        refreshEnabled: Boolean,
        forceReset: Boolean,
        syncEnabled: Boolean
    ) {
        // Logging is paused for the whole update and resumed in finally, even if a step throws.
        try {
            report.suspendLogging()

            val isDebugApp = appContext.isDebug

            // A property change counts only in debuggable apps. So in a release app a new code
            // alone triggers no reset, consent clearing or refresh, though the code is still
            // stored below.
            val propertyChanged =
                isDebugApp && !JsonEquality.equalsCaseSensitive(
                    settings.getActivePropertyCode(),
                    propertyCode,
                    caseSensitive = false
                )
            val keyChanged: Boolean =
                !JsonEquality.equalsCaseSensitive(settings.getDeviceKey(), deviceKey, caseSensitive = false)
            // Example: stored refresh true and new value false make refreshChanged true even when
            // the code and key match.
            val refreshChanged: Boolean =
                settings.isRefreshEnabled != refreshEnabled

            if (appContext.isDebug) {
                settings.setSyncEnabled(syncEnabled)
            }
            // A null code leaves the property manager's active code unchanged, yet null is still
            // written to settings on the next line.
            if (propertyCode != null) {
                propertyManager.activePropertyCode = propertyCode
            }
            settings.setActivePropertyCode(propertyCode)
            // Forced or property reset: settings are wiped, then the key and refresh flag are
            // restored and saved. The lifecycle is marked for refresh, and the persisted store and
            // network cache are cleared.
            if (forceReset || propertyChanged) {
                settings.reset()
                settings.setDeviceKey(deviceKey)
                settings.setRefreshEnabled(refreshEnabled)
                settings.saveAllToPrefs()
                ServiceContainer.container.appLifecycle.setNeedsRefresh(true)
                persistentStoreLoader.clearStore()
                networkQueue.clearCache()
            }
            // Any change clears stored consent and writes the values again; the property code is
            // written back only in debuggable apps.
            if (propertyChanged || keyChanged || refreshChanged) {
                settings.clearConsent()
                if (appContext.isDebug) {
                    settings.setActivePropertyCode(propertyCode)
                }
                settings.setDeviceKey(deviceKey)
                settings.setRefreshEnabled(refreshEnabled)
                settings.saveAllToPrefs()
                if (propertyCode != null) {
                    propertyManager.activePropertyCode = propertyCode
                }
            }
            // One refresh covers every case; for example, forceReset with identical values still
            // sets needsRefresh and refreshes.
            if (forceReset || propertyChanged || keyChanged || refreshChanged) {
                ServiceContainer.container.appLifecycle.setNeedsRefresh(true)
                ServiceContainer.container.appLifecycle.refresh()
            }
        } finally {
            report.resumeLogging()
        }
    }
}
