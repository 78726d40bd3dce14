/*
 * Pairs a path with an onComplete callback and exposes such items through an EventQueue.
 */
package com.calreren.sdk.loading

import com.calreren.sdk.util.EventQueue

internal class ItemQueue  {
    data class Item(val path: String, val onComplete: () -> Unit)

    val items: EventQueue<Item> = EventQueue<Item>()
}
