/*
 * Runnable that hands a UrlAction's box and URL to UrlAction.Companion.launchUrl with the context
 * captured at construction, then marks the action complete on that context's action queue once the
 * launch call returns.
 */
package com.calreren.sdk.actiondata;

final class UrlLaunchTask implements Runnable {
    final UrlAction owner;
    final ActionContext context;

    @Override
    public final void run() {
        // Box and URL are read when the task runs rather than when it is created, so they reflect
        // the owner's state at that moment.
        UrlAction.Companion.launchUrl(owner.getBox(), owner.getUrl(), context);
        context.getActionQueue().complete(owner);
    }

    UrlLaunchTask(UrlAction owner, ActionContext context) {
        this.owner = owner;
        this.context = context;
    }
}
