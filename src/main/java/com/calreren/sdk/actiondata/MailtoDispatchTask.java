/*
 * Runnable that dispatches a MailtoAction through MailtoAction's companion with the context
 * captured at construction, then marks that action complete on the context's action queue.
 */
package com.calreren.sdk.actiondata;

final class MailtoDispatchTask implements Runnable {
    final MailtoAction owner;
    final ActionContext context;

    @Override
    public final void run() {
        MailtoAction.Companion.dispatch(owner, context);
        // Completion follows the dispatch, so the queue moves on only after the mail action has
        // run.
        context.getActionQueue().complete(owner);
    }

    MailtoDispatchTask(MailtoAction owner, ActionContext context) {
        this.owner = owner;
        this.context = context;
    }
}
