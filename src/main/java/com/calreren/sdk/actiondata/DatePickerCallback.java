package com.calreren.sdk.actiondata;

import com.calreren.sdk.ui.view.DateTimePickerDialog;

/**
 * Translates a {@link DateTimePickerDialog} callback into a picked-value
 * dispatch and queue completion.
 */
public final class DatePickerCallback implements DateTimePickerDialog.DateTimeListener {
    final JGOADDatePicker$execute$1 picker;

    DatePickerCallback(JGOADDatePicker$execute$1 picker) {
        this.picker = picker;
    }

    /**
     * The date and time fields arrive as separate ints and are passed on unchanged in that order.
     */
    @Override
    public void onDateTimeSet(int year, int m, int d, int h, int mi) {
        JGOADDatePicker.dispatchPicked(picker.this$0, year, m, d, h, mi, picker.$context);
        // Completion comes after the picked value has been dispatched, so the queue moves on only
        // once that value has been written.
        picker.$context.getActionQueue().executeNow(picker.this$0);
    }

    @Override
    public void onCancel() {
        // A cancel completes the action without dispatching anything.
        picker.$context.getActionQueue().executeNow(picker.this$0);
    }
}
