/*
 * Runnable that dispatches an SmsAction through SmsAction's companion with the context captured at
 * construction, then marks that action complete on the context's action queue.
 */
package com.calreren.sdk.actiondata;

final class SmsDispatchTask implements Runnable {
    final SmsAction owner;
    final ActionContext context;

    @Override
    public final void run() {
        SmsAction.Companion.dispatch(owner, context);
        // Completion follows the dispatch, so the queue moves on only after the SMS action has
        // run.
        context.getActionQueue().complete(owner);
    }

    SmsDispatchTask(SmsAction owner, ActionContext context) {
        this.owner = owner;
        this.context = context;
    }
}
