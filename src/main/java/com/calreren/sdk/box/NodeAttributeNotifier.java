/*
 * Wraps a node and one attribute key in a Runnable. Notifying the node's observers of that
 * attribute can then be handed off and run later, on whichever thread calls run.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttributeKey;

import org.jetbrains.annotations.NotNull;

final class NodeAttributeNotifier implements Runnable {
    @NotNull final JGONode node;
    @NotNull final JGONodeAttributeKey key;

    @Override
    public final void run() {
        node.notifyObserversForAttribute(key);
    }

    NodeAttributeNotifier(@NotNull JGONode node, @NotNull JGONodeAttributeKey key) {
        this.node = node;
        this.key = key;
    }
}
