/*
 * Applies the debug settings dialog when its button is clicked. It dismisses the dialog, marks
 * settings as uninitialized, and hands the trimmed server URL, the optional property name and the
 * switch states to saveAndApply.
 */
package com.calreren.sdk.infra

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch

internal class SettingsDialogClickListener(

    private val owner: DebugDialog,
    private val spinner: Spinner?,
    private val serverEditText: EditText,
    private val secureSwitch: Switch,
    private val clearDataSwitch: Switch,
    private val debugSwitch: Switch
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        owner.settings.setInitialized(false)

        var propertyName: String? = null
        // The spinner is read only in debug mode, so it must be non-null then. Otherwise a null
        // property name is passed.
        if (owner.mDebug) {
            propertyName = spinner!!.selectedItem.toString().trim { it <= ' ' }
        }
        val serverUrl = serverEditText.text.toString().trim { it <= ' ' }
        val secureCalreren = secureSwitch.isChecked

        owner.settings.saveAndApply(propertyName, serverUrl, secureCalreren,
            clearDataSwitch.isChecked, debugSwitch.isChecked)
    }
}
