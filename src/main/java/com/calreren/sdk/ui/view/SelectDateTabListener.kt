/*
 * Disables the clicked tab, enables the picker view with id jgo_datetime_picker_layout_select_date
 * and advances the switcher; a missing id throws on the forced non-null.
 */
package com.calreren.sdk.ui.view

import android.view.View
import android.widget.ViewSwitcher
import com.calreren.sdk.R

internal class SelectDateTabListener(
    private val picker: JGODateTimePicker,
    private val switcher: ViewSwitcher
) : View.OnClickListener {
    override fun onClick(view: View) {
        view.setEnabled(false)
        val otherTab: View = picker.findViewById(R.id.jgo_datetime_picker_layout_select_date)!!
        otherTab.setEnabled(true)
        switcher.showNext()
    }
}
