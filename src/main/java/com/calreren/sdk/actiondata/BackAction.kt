/*
 * Returns the app to its home screen. Unlike most actions here, execute does not mark itself
 * complete on the action queue.
 */
package com.calreren.sdk.actiondata

@Suppress("unused")
internal class BackAction(params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        context.appDelegate.returnToHome()
    }

    override fun equals(other: Any?): Boolean {
        return other is BackAction &&
                super.equals(other)
    }
}
