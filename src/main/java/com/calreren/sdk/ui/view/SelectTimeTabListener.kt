/*
 * Disables the clicked tab, enables the picker view with id jgo_datetime_picker_layout_select_time
 * and moves the switcher back; a missing id throws on the forced non-null.
 */
package com.calreren.sdk.ui.view

import android.view.View
import android.widget.ViewSwitcher
import com.calreren.sdk.R

internal class SelectTimeTabListener(
    private val picker: JGODateTimePicker,
    private val switcher: ViewSwitcher
) : View.OnClickListener {
    override fun onClick(view: View) {
        view.setEnabled(false)
        val otherTab: View = picker.findViewById(R.id.jgo_datetime_picker_layout_select_time)!!
        otherTab.setEnabled(true)
        switcher.showPrevious()
    }
}
