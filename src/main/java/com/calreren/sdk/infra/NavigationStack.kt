/*
 * Tracks a navigation history of ValueWithTransition entries in a locked stack whose bottom entry
 * acts as the root. navigate ignores repeats, resets to a root built from account id and display
 * name, unwinds to an entry already on the stack, or pushes a new one. Each editor event writes
 * the serialized stack under the sceneStack key. On application creation the stack is rebuilt by
 * parsing settings.authToken through navigate.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.prefs.PreferenceKeys
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.util.ObservableUtils
import java.util.Stack

internal class NavigationStack(
    private val settings: SettingsStore,
    appDelegate: AppDelegate,
    private val errors: JGOErrors
) : LifecycleComponent() {
    private val activityStack = Stack<ValueWithTransition>()
    override fun handleApplicationCreated() {
        val stackString = settings.authToken
        // Cleared before restoring so records are not stacked onto existing entries. Restoring
        // through navigate also collapses repeated records.
        clear()

        if (stackString != null && !stackString.isEmpty()) {
            val stackRecords = stackString.split(stackSeparator.toRegex())
                .dropLastWhile { it.isEmpty() }
            for (record in stackRecords) {
                val fields = record.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val templateId: String? = fields[0]
                // A second field that equals nullMarker, or is missing, becomes a null content id,
                // undoing the serializer's placeholder.
                val contentId = if (fields.size > 1 && fields[1] != nullMarker) fields[1] else null
                navigate(ValueWithTransition(templateId, contentId))
            }
        }
    }

    override fun handleResetCalreren() {
        clear()
    }

    /**
     * Registers a writer that stores the serialized stack on every editor event, and registers
     * this object for lifecycle callbacks such as handleApplicationCreated.
     */
    init {
        ObservableUtils.subscribe(settings.editorEvents) { preferences ->
            preferences.putString(
                PreferenceKeys.sceneStack,
                serializedStack
            )
        }

        ObservableUtils.subscribe(appDelegate.appCycleEvents, this)
    }

    val first: ValueWithTransition?
        get() {
            synchronized(activityStack) {
                return if (activityStack.isEmpty()) null else activityStack
                    .firstElement()
            }
        }

    /**
     * Joins entries bottom to top as primary,secondary records separated by stackSeparator,
     * skipping entries with a null primary. For (A,x) then (B,null) it yields
     * "A,x::::B,[JGONULL]".
     */
    private val serializedStack: String
        get() {
            val sb = StringBuilder()
            synchronized(activityStack) {
                var first = true
                for (item in activityStack) {
                    if (item.primaryValue != null) {
                        if (!first) {
                            sb.append(stackSeparator)
                        }
                        val contentId = item.secondaryValue
                        sb.append(item.primaryValue)
                        sb.append(',')
                        sb.append(contentId ?: nullMarker)
                        first = false
                    }
                }
            }
            return sb.toString()
        }

    private fun recordBreadcrumb() {
        // The top entry and the size are captured together under the lock so the breadcrumb
        // describes one consistent state.
        val (peek, stackSize) = synchronized(activityStack) {
            val peek = activityStack.peek() ?: return
            Pair(peek, activityStack.size.toString())
        }

        val metadata = HashMap<String, String>()
        peek.secondaryValue?.let { metadata["contentId"] = it }
        peek.primaryValue?.let { metadata["templateId"] = it }
        metadata["transition"] = peek.transition.name
        metadata["stackSize"] = stackSize

        errors.addBreadcrumb(
            JGOErrors.Breadcrumb(
                type = JGOErrors.Breadcrumb.Type.NAVIGATION,
                data = metadata
            )
        )
    }

    fun size(): Int {
        return activityStack.size
    }

    fun peekTop(): ValueWithTransition? {
        synchronized(activityStack) {
            return if (activityStack.size == 0) null else activityStack
                .peek()
        }
    }

    fun pop(): ValueWithTransition? {
        synchronized(activityStack) {
            // The bottom entry is never popped: with one or zero entries this returns null. After
            // a pop, the breadcrumb reports the new top.
            if (activityStack.size > 1) {
                try {
                    return activityStack.pop()
                } finally {
                    recordBreadcrumb()
                }
            }
        }
        return null
    }

    fun clear() {
        synchronized(activityStack) { activityStack.clear() }
    }

    /**
     * Keeps only the bottom entry. With an empty stack, first is null, navigate ignores it and
     * null is returned.
     */
    fun resetToFirst(): ValueWithTransition? {
        val first = this.first
        clear()
        navigate(first)
        return first
    }

    fun setRoot(contentId: String?, templateId: String?) {
        synchronized(activityStack) {
            activityStack.clear()
            activityStack.add(ValueWithTransition(contentId, templateId))
            recordBreadcrumb()
        }
    }

    fun navigate(next: ValueWithTransition?) {
        synchronized(activityStack) {
            // peekTop locks activityStack again, which works because JVM monitors are reentrant;
            // the same holds for setRoot below.
            val current = peekTop()
            if (next == null || next.isEquivalentTo(current)) {
                return
            }

            val root = ValueWithTransition(settings.getAccountId(), settings.getDisplayName())
            if (root.isEquivalentTo(
                    next
                )
            ) {
                setRoot(root.primaryValue, root.secondaryValue)
                return
            }

            val count = activityStack.size
            var start = -1
            for (i in 0 until count) {
                if (activityStack[i].isEquivalentTo(next)) {
                    start = i
                    break
                }
            }
            // Navigating to an entry already on the stack unwinds to it. With [R, A, B, C] and
            // next equivalent to A, start becomes 2 and two pops leave [R, A]. No breadcrumb is
            // recorded in this case.
            if (start > -1) {
                start += 1
                var i = count - 1
                while (i >= start) {
                    activityStack.pop()
                    i--
                }
                return
            }

            activityStack.push(next)
            recordBreadcrumb()
        }
    }

    companion object {
        private val tag = NavigationStack::class.java.getSimpleName()
        private var stackSeparator = "::::"
        private var nullMarker = "[JGONULL]"
        val instance: NavigationStack
            get() = ServiceContainer.container.navigationStack
    }
}
