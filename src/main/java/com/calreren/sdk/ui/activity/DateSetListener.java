/*
 * Forwards the year, month and day chosen in a date picker dialog to the request's onDateSet
 * callback.
 */
package com.calreren.sdk.ui.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import com.calreren.sdk.loading.DialogRequest;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    /**
     * Cast to DialogRequest.DatePicker on each use. The month is passed on unchanged, so it stays
     * zero-based as DatePicker reports it.
     */
    final DialogRequest target;

    DateSetListener(DialogRequest dialogRequest) {
        this.target = dialogRequest;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        ((DialogRequest.DatePicker) this.target).getOnDateSet().invoke(year, month, dayOfMonth);
    }
}
