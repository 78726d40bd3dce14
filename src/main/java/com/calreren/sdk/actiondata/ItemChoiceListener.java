/*
 * Bridges a list picker dialog back to its action. A selection sends the chosen label and the
 * value at the same position to the host action and then completes it, while a cancel only
 * completes it.
 */
package com.calreren.sdk.actiondata;

import com.calreren.sdk.ui.view.ListPickerDialog;

/**
 * Translates a list picker dialog into a pick/option write-back.
 */
public final class ItemChoiceListener implements ListPickerDialog.ListPickerListener {
    final ListPickerAction host;
    final ListPickerAction.ListOptions choices;
    final ActionContext context;

    ItemChoiceListener(ListPickerAction host, ListPickerAction.ListOptions choices, ActionContext context) {
        this.host = host;
        this.choices = choices;
        this.context = context;
    }

    @Override
    public void onItemSelected(int position) {
        // One position indexes both lists: position 2 picks the third label and the third value,
        // so the label and value lists must stay aligned and equally long.
        host.dispatchSelection(choices.getLabels().get(position), context);
        host.dispatchValue(choices.getValues().get(position), context);
        context.getActionQueue().complete(host);
    }

    @Override
    public void onCancel() {
        context.getActionQueue().complete(host);
    }
}
