package com.calreren.sdk.loading

import com.calreren.sdk.util.EventQueue
import com.calreren.sdk.util.EventSource

/**
 * Manages a queue of dialogs to display to the user
 */
class DialogQueue {
    private val queue = EventQueue<DialogRequest>()
    /**
     * The queue is exposed only as an EventSource, so callers can only add dialogs through
     * enqueue.
     */
    val dialogs: EventSource<DialogRequest> get() = queue

    fun enqueue(dialog: DialogRequest) { queue.post(dialog) }
}
