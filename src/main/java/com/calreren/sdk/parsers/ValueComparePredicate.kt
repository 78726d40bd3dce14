package com.calreren.sdk.parsers

import com.calreren.sdk.valueops.ValueOps

/**
 * Builds a predicate that compares each value with the supplied value
 */
internal fun valueComparePredicate(value: Any, op: String): (Any?) -> Boolean {
    // Each element is the left operand and the supplied value the right.
    return { ValueOps.compareValues(it, value, op) }
}
