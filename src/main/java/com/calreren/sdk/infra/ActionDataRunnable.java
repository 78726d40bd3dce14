/*
 * Wraps one ActionData so that, when this runnable runs later, the data goes to the stored
 * ActionQueue's handleActionData.
 */
package com.calreren.sdk.infra;

import com.calreren.sdk.actiondata.ActionData;

final class ActionDataRunnable implements Runnable {

    final ActionQueue controller;
    final ActionData actionData;

    public final void run() {
        controller.handleActionData(actionData);
    }

    ActionDataRunnable(ActionQueue c, ActionData ea) {
        controller = c;
        actionData = ea;
    }
}
