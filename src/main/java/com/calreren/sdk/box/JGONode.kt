/*
 * Base for scene nodes that lets a change to one node's attribute drive attributes on other boxes
 * through a per-attribute observer table. addObserverForAttribute records a (box, attribute)
 * binding under the observed key. notifyObserversForAttribute runs on the main thread, or reposts
 * itself there, then removes the whole list for that key and calls setAttributeValue with a null
 * value on each live bound box. Each binding therefore fires once and must be registered again to
 * hear a later change. The map and each list are locked separately, and destroy empties this
 * node's table.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.util.ThreadUtils
import java.util.ArrayList
import java.util.Collections

abstract class JGONode {
    /**
     * Fetched from the service container on every access rather than held in a field.
     */
    private val scheduler: ThreadUtils
        get() = ServiceContainer.container.threadUtils

    enum class NodeType {
        BOX,
        VAR;
    }

    /**
     * Observers registered for each observable attribute
     */
    @Transient
    private val observers = HashMap<JGONodeAttributeKey, MutableList<NodeAttributeBinding>>()

    /**
     * Set only by destroy. Notification and applyAttributeValue skip any box that has it set.
     */
    var isDestroyed = false
        private set

    abstract val nodeType: NodeType

    /**
     * Ignores a null box, a binding of an attribute to itself on this same node, and observer keys
     * flagged as non-observable.
     */
    fun addObserverForAttribute(observableAttribute: JGONodeAttributeKey,
                                box: JGOBox?,
                                observerAttribute: JGONodeAttributeKey) {
        if (box == null) {
            return
        }

        if (observableAttribute == observerAttribute && this === box) {
            return
        }

        if (JGONodeAttributeKey.isNonObservable(observerAttribute)) {
            return
        }

        // The map lock is held only to find or create the list. The duplicate check and the add
        // then happen under the list's own lock.
        val observerList = synchronized(observers) {
            var o = observers[observableAttribute]
            if (o == null) {
                o = Collections.synchronizedList(ArrayList<NodeAttributeBinding>())
                observers[observableAttribute] = o
            }
            return@synchronized o
        }

        synchronized(observerList) {
            // Duplicates are skipped; this relies on NodeAttributeBinding equality.
            if (!observerList.contains(NodeAttributeBinding(box, observerAttribute))) {
                observerList.add(NodeAttributeBinding(box, observerAttribute))
            }
        }
    }

    /**
     * Clears only this node's own table. Bindings that name this node in other nodes' tables
     * remain, and notification skips them once this node is destroyed.
     */
    open fun destroy() {
        if (isDestroyed) {
            return
        }

        isDestroyed = true

        synchronized(observers) {
            observers.clear()
        }

    }

    /**
     * Compares both the node and the attribute key by identity.
     */
    fun hasObserver(attr: JGONodeAttributeKey, observer: JGONode, observerAttr: JGONodeAttributeKey): Boolean {
        synchronized(observers) {
            observers[attr]?.let {
                for ((node, attributeKey) in it) {
                    if (node === observer && attributeKey === observerAttr) {
                        return true
                    }
                }
            }
        }

        return false
    }

    fun notifyObserversForAttribute(observableAttribute: JGONodeAttributeKey) {
        // Hand the notification over to the main queue and stop here
        if (!scheduler.isMainThread()) {
            ServiceContainer.container.taskQueue.executeInForeground(NodeAttributeNotifier(this, observableAttribute), 0)

            return
        }

        // Removing the list under the map lock makes every binding one-shot. A later change to the
        // same key finds no list, and notifies nobody, until a binding is added again.
        val list = synchronized(observers) {
            if (observers.size == 0) {
                return
            }

            val theList = observers[observableAttribute]
            observers.remove(observableAttribute)

            theList
        }

        if (list == null) {
            return
        }

        // Now we have the target list, notify observers
        synchronized(list) {
            // Bindings are removed as they are handled, so the list ends empty. The observer's
            // attribute receives null, not the new value of the observed attribute.
            while (list.isNotEmpty()) {
                val (node, attr) = list.removeAt(0)

                if (node.isDestroyed) {
                    continue
                }

                if (attr == JGONodeAttributeKey.NONE) {
                    continue
                }

                notifyObserver(node, attr)
            }
        }
    }

    /**
     * Removes every binding for the given box from all lists, holding the map lock and then each
     * list's lock in turn. Keys whose lists become empty stay in the map.
     */
    internal fun removeObserver(node: JGOBox) {
        synchronized(observers) {

            if (observers.size == 0) {
                return
            }

            val emptyObservers = ArrayList<NodeAttributeBinding>()

            for (allAttrObservers in observers.values) {
                emptyObservers.clear()

                synchronized(allAttrObservers) {
                    for (binding in allAttrObservers) {
                        if (binding.node === node) {
                            emptyObservers.add(binding)
                        }
                    }

                    allAttrObservers.removeAll(emptyObservers)
                }
            }

        }
    }

    fun printObservers() {

    }

    private fun notifyObserver(box: JGOBox, key: JGONodeAttributeKey) {
        if (box.isDestroyed) {
            return
        }

        applyAttributeValue(box, key, null)
    }

    companion object {
        private val TAG = JGONode::class.java.simpleName

        @JvmStatic
        fun updateBoxAttributeWithValue(box: JGOBox, key: JGONodeAttributeKey, value: Any?) {
            applyAttributeValue(box, key, value)
        }

        /**
         * Shared path for notifications and direct updates: destroyed boxes and the NONE key are
         * dropped, and anything else goes to the box's setAttributeValue.
         */
        fun applyAttributeValue(box: JGOBox, observerAttr: JGONodeAttributeKey, value: Any?) {
             if (box.isDestroyed) {
                 return
             }

            if (observerAttr === JGONodeAttributeKey.NONE) {
                return
            }

            box.setAttributeValue(observerAttr, value)
        }
    }
}
