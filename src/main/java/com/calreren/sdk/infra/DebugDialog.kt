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
    private val settings: JGOInternalAppSettings,
    private val mDebug: Boolean,
    private val activity: JGOMainActivity
) : Runnable {
    override fun run() {

        val host = settings.uuid.deviceToken
        // Shows only the last six characters of the device token; a token of six or fewer
        // characters shows just the ellipsis.
        val token = "..." + if (host.length > 6) host.substring(host.length - 6) else ""

        val vg: TableLayout = JGOInternalAppSettings.createDebugLayout(mDebug)

        // The property spinner exists only in debug mode, and the OK handler skips the property
        // change when it is null.
        val sp: Spinner? = if (!mDebug) {
            null
        } else {
            vg.findViewById(R.id.debug_dialog_property_spinner)
        }

        if (mDebug) {
            val items = ArrayList(settings.propertyManager.properties)
            items.sort()

            val adapter = ArrayAdapter(
                sp!!.context,
                android.R.layout.simple_spinner_item,
                items
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            sp.adapter = adapter

            // If the active code is not in the list, indexOf returns -1.
            sp.setSelection(items.indexOf(settings.propertyManager.activePropertyCode))
        }

        val server: EditText = vg.findViewById(R.id.debug_dialog_server_edittext)
        server.setText(settings.settings.deviceKey)

        val secureSwitch: Switch = vg.findViewById(R.id.debug_dialog_secure_switch)
        secureSwitch.setChecked(settings.settings.isRefreshEnabled)

        val clearSwitch: Switch = vg.findViewById(R.id.debug_dialog_cleardata_switch)

        val debugSwitch: Switch = vg.findViewById(R.id.debug_dialog_debug_switch)
        debugSwitch.setChecked(settings.settings.isSyncEnabled)

        val deviceTokenTextView: TextView = vg.findViewById(R.id.debug_dialog_device_token_text)
        deviceTokenTextView.setText(token)

        val builder = AlertDialog.Builder(activity)
            .setTitle("")
            .setView(vg)
            .setPositiveButton("OK",
                DialogInterface.OnClickListener { dialog, _ ->
                    val dialog = (dialog as AlertDialog)
                    if (sp != null) {
                        val property = sp.selectedItem as String
                        activity.changeProperty(property, false)
                    }
                    val newUrl = server.text.toString()
                    // Compared before the new value is saved, since the comparison must run
                    // against the old key.
                    val keyHasChanged = newUrl != settings.settings.deviceKey
                    val clearData = clearSwitch.isChecked
                    val secure = secureSwitch.isChecked
                    val syncData = debugSwitch.isChecked
                    settings.settings.deviceKey = newUrl
                    settings.settings.isRefreshEnabled = secure
                    settings.settings.isSyncEnabled = syncData
                    if (clearData) {
                        settings.environment.clearAll()
                    }

                    // A changed key clears the environment even with the clear switch off, and
                    // also resets refresh before notifying.
                    if (keyHasChanged) {
                        settings.environment.clearAll()
                        settings.resetRefresh()
                        settings.notifySettingsChange()
                    } else if (clearData) {
                        settings.notifySettingsChange()
                    }
                    dialog.dismiss()
                })
            .setNegativeButton("CANCEL") { dialog, _ -> (dialog as AlertDialog).cancel() }
        val alert = builder.create()
        // Only the buttons close the dialog, so the OK path is the sole place settings get
        // written.
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }
}
