/*
 * Passes the hour and minute picked in a time picker dialog to the request's onTimeSet callback.
 */
package com.calreren.sdk.ui.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import com.calreren.sdk.loading.DialogRequest;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    /**
     * Cast to DialogRequest.TimePicker at each call. The hour arrives in the 0–23 form that
     * TimePicker reports.
     */
    final DialogRequest target;

    TimeSetListener(DialogRequest dialogRequest) {
        this.target = dialogRequest;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        ((DialogRequest.TimePicker) this.target).getOnTimeSet().invoke(hourOfDay, minute);
    }
}
