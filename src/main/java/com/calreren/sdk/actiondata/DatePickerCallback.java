/*
 * Adapts the two outcomes of a date/time dialog to the action queue. A chosen value is first
 * applied to the picker action and the action is then completed, while a cancel only completes it.
 */
package com.calreren.sdk.actiondata;

import com.calreren.sdk.ui.view.DateTimePickerDialog;

/**
 * Translates a {@link DateTimePickerDialog} callback into a picked-value
 * dispatch and queue completion.
 */
public final class DatePickerCallback implements DateTimePickerDialog.DateTimeListener {
    final JGOADDatePicker picker;
    final ActionContext context;

    DatePickerCallback(JGOADDatePicker picker, ActionContext context) {
        this.picker = picker;
        this.context = context;
    }

    @Override
    public void onDateTimeSet(int year, int m, int d, int h, int mi) {
        picker.applyPicked(year, m, d, h, mi, context);
        context.getActionQueue().complete(picker);
    }

    @Override
    public void onCancel() {
        // Cancel skips applyPicked but still completes the action, so both outcomes end it the
        // same way.
        context.getActionQueue().complete(picker);
    }
}
