/*
 * Hands itself to the context variables' markContentRead and completes; slot 0 says whether the
 * content is already read and slot 1 holds its id.
 */
package com.calreren.sdk.actiondata

class MarkContentReadAction(private val params: ADParameters) : ActionData(params) {
    override fun execute(context: ActionContext) {
        context.variables.markContentRead(this)
        context.actionQueue.complete(this)
    }

    override val typeName get() = "MARK_CONTENT_READ>${isAlreadyRead()},cId=${getContentId()}"
    override fun equals(other: Any?) =
            other is MarkContentReadAction && params == other.params && super.equals(other)

    fun getContentId() = params.getStringAt(1)
    /**
     * With at most one parameter this is true without reading slot 0.
     */
    fun isAlreadyRead() = params.lastIndex <= 0 || params.getBoolean(0)
}
