package com.calreren.sdk.parsers

import kotlin.sequences.SequenceScope

// Yields every element of a Java array of any component type
internal suspend fun SequenceScope<Any?>.yieldArrayElements(possibleSequence: Any) {
    // Reflection reads arrays of any component type, including primitive ones, boxing each element
    // as it is yielded.
    for (i in 0 until java.lang.reflect.Array.getLength(possibleSequence)) {
        yield(java.lang.reflect.Array.get(possibleSequence, i))
    }
}
