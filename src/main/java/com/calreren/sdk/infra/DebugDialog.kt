/*
 * Builds and shows a debug settings dialog on the activity, filling each field from the current
 * settings. The OK button passes the views to SettingsDialogClickListener, and the property
 * spinner is passed as null unless mDebug is true.
 */
package com.calreren.sdk.infra

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TableLayout
import android.widget.TextView
import com.calreren.sdk.R
import com.calreren.sdk.ui.activity.JGOMainActivity
import java.util.ArrayList

internal class DebugDialog(
    internal val settings: JGOInternalAppSettings,
    internal val mDebug: Boolean,
    private val activity: JGOMainActivity
) : Runnable {
    override fun run() {

        val host = settings.uuid.deviceId ?: ""
        // An ID longer than six characters shows "..." plus its last six characters; a missing or
        // shorter ID shows only "...".
        val token = "..." + if (host.length > 6) host.substring(host.length - 6) else ""

        val layout: TableLayout = JGOInternalAppSettings.createDebugLayout(mDebug)

        val propertySpinner: Spinner? = if (!mDebug) {
            null
        } else {
            layout.findViewById(R.id.debug_dialog_property_spinner)
        }

        if (mDebug) {
            // Copied into a new list before sorting, so the manager's own collection keeps its
            // order.
            val items = ArrayList(settings.propertyManager.getProperties())
            items.sort()

            val adapter = ArrayAdapter(
                propertySpinner!!.context,
                android.R.layout.simple_spinner_item,
                items
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            propertySpinner.adapter = adapter

            // Selects by exact equality with the active code, unlike the case-insensitive matching
            // in changeProperty.
            propertySpinner.setSelection(items.indexOf(settings.propertyManager.activePropertyCode))
        }

        val server: EditText = layout.findViewById(R.id.debug_dialog_server_edittext)
        server.setText(settings.settings.getDeviceKey())

        val secureSwitch: Switch = layout.findViewById(R.id.debug_dialog_secure_switch)
        secureSwitch.setChecked(settings.settings.isRefreshEnabled)

        val clearSwitch: Switch = layout.findViewById(R.id.debug_dialog_cleardata_switch)

        val debugSwitch: Switch = layout.findViewById(R.id.debug_dialog_debug_switch)
        debugSwitch.setChecked(settings.settings.isSyncEnabled)

        val deviceTokenTextView: TextView = layout.findViewById(R.id.debug_dialog_device_token_text)
        deviceTokenTextView.setText(token)

        val builder = AlertDialog.Builder(activity)
            .setTitle("")
            .setView(layout)
            .setPositiveButton("OK",
                SettingsDialogClickListener(this, propertySpinner, server, secureSwitch, clearSwitch, debugSwitch))
            .setNegativeButton("CANCEL") { dialog, _ -> (dialog as AlertDialog).cancel() }
        val alert = builder.create()
        // Tapping outside does not dismiss the dialog.
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }
}
