package com.calreren.sdk.parsers

import com.calreren.sdk.valueops.ValueOps

/**
 * Builds a predicate that compares any relational value with the supplied value
 */
internal fun relationalPredicate(value: Any, op: String): (Any?) -> Boolean {
    // Each element is the left operand and the supplied value the right.
    return { ValueOps.compareRelational(it, value, op) }
}
