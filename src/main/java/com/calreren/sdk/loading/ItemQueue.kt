package com.calreren.sdk.loading

import com.calreren.sdk.util.Subject

/**
 * Holds a stream of paths, each with a callback to run on completion.
 */
internal class ItemQueue  {
    data class Item(val path: String, val onComplete: () -> Unit)

    val items: Subject<Item> = Subject<Item>()
}
