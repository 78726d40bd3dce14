/*
 * Builds a predicate testing whether a value's text form begins with the prefix.
 */
package com.calreren.sdk.parsers

import com.calreren.sdk.valueops.ValueOps

internal fun startsWithPredicate(stringValue: String): (Any?) -> Boolean {
    return {
        ValueOps.toText(it).startsWith(stringValue)
    }
}
