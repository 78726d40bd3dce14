/*
 * Holds the chain of box and attribute-key pairs being resolved, as a stack that is never changed
 * after construction. Each push copies the deque and appends, so earlier contexts stay valid. The
 * instance push returns null for a pair already on the stack, letting callers detect a cycle.
 */
package com.calreren.sdk.parsers

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import java.util.ArrayDeque
import java.util.Deque

class ParseContext(private val stack: Deque<Pair<JGOBox?, JGONodeAttributeKey>>) {
    private fun containsEntry(
        box: JGOBox,
        key: JGONodeAttributeKey
    ): Boolean {
        // Linear scan that matches through the equals of Pair, box and key.
        return stack.contains(Pair(box, key))
    }

    val isNotEmpty: Boolean
        get() = !stack.isEmpty()

    private fun withEntry(box: JGOBox?, key: JGONodeAttributeKey): ParseContext {
        val newStack: Deque<Pair<JGOBox?, JGONodeAttributeKey>> = ArrayDeque(stack.size + 1)
        newStack.addAll(stack)
        newStack.add(Pair(box, key))
        return ParseContext(newStack)
    }

    fun push(
        box: JGOBox,
        attrKey: JGONodeAttributeKey
    ): ParseContext? {
        // With [(A,k1),(B,k2)], push(A,k1) gives null while push(A,k2) gives a three-entry
        // context.
        if (containsEntry(box, attrKey)) {
            // this box/key pair is already on the stack
            return null
        }
        return withEntry(box, attrKey)
    }

    fun topAttributeKey(): JGONodeAttributeKey {
        // An empty stack yields NONE rather than null.
        return stack.peekLast()?.second ?: JGONodeAttributeKey.NONE
    }

    fun topBox(): JGOBox? {
        return stack.peekLast()?.first
    }

    companion object FACTORY {
        @JvmField
        val EMPTY = ParseContext(ArrayDeque(0))

        /**
         * Takes a nullable box, never checks for repeats and always yields a one-entry context.
         */
        fun push(box: JGOBox?, key: JGONodeAttributeKey): ParseContext {
            return EMPTY.withEntry(box, key)
        }
    }
}
