/*
 * Plays the video named by token 0 by posting its path to the video queue. The action completes
 * from the queued item's callback, or at once when neither the cache nor the raw resources hold
 * the file.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.loading.ItemQueue
import com.calreren.sdk.network.EagerFileCache

internal class PlayVideoAction(private val params: ADParameters) : ActionData(params) {
    companion object {
        private val TAG = PlayVideoAction::class.java.getSimpleName()
    }

    override fun execute(context: ActionContext) {
        fun goNext() = context.actionQueue.complete(this)

        val fileName = params.getStringAt(0) ?: ""
        // Example: for "intro.mp4" startDot is 5 and identifier is "intro"; a missing name becomes
        // "".
        val startDot = fileName.indexOf(".")

        /*
         * look for the file in two places:
         *  1) in the file cache as "identifier.extension"
         *  2) in Android resources as "/res/raw/identifier"
         */
        val identifier = if(startDot == -1) fileName else fileName.substring(0, startDot)
        val app = context.appContext.application
        var filePath = context.eagerFileCache.getCachedPath(fileName, EagerFileCache.Scope.VIDEO)
        if(filePath == null) {
            val resId = app.resources.getIdentifier(
                identifier,
                "raw",
                app.packageName
            )
            // A resource id of 0 means no raw resource matches, so the action ends without playing
            // anything.
            if (resId == 0) {
                goNext()
                return
            } else {
                filePath = "android.resource://" + app.packageName + "/raw/" + identifier
            }
        }

        // Completion is deferred to the item callback, so the action queue waits for this item.
        context.videoQueue.items.post(ItemQueue.Item(
            filePath,
            { goNext() }
        ))
    }

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is PlayVideoAction -> false
        params != other.params -> false
        else -> super.equals(other)
    }
}
