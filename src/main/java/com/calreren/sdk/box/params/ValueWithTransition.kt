/*
 * Pairs one or two string values with an optional transition. The values are joined with a comma
 * for output and compared through JsonEquality, while the transition is left out of comparisons.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.util.JsonEquality

class ValueWithTransition @JvmOverloads constructor(
    val primaryValue: String?,
    val secondaryValue: String? = null,
    transition: JGOTransition? = null
) {
    private val rawTransition = transition

    /**
     * Never null, because a missing transition reads as TT_NONE.
     */
    val transition: JGOTransition
        get() = rawTransition ?: JGOTransition.TT_NONE

    /**
     * For a primary of "10" and a secondary of "20", this gives "10,20". With an empty secondary,
     * it gives the primary alone.
     */
    fun getCombinedValue(): String? =
        if (!secondaryValue.isNullOrEmpty()) {
            "$primaryValue,$secondaryValue"
        } else primaryValue

    override fun toString(): String {
        return getCombinedValue() ?: ""
    }

    fun isEquivalentTo(other: ValueWithTransition?): Boolean
    {
        if (null == other) return false
        if (!JsonEquality.equalsCaseSensitive(primaryValue, other.primaryValue, true)) return false
        // A null secondary and an empty secondary count as equal, so ("a", null) matches ("a",
        // "").
        return if (secondaryValue.isNullOrEmpty() && other.secondaryValue.isNullOrEmpty()) {
            return true
        } else JsonEquality.equalsCaseSensitive(secondaryValue, other.secondaryValue, true)
    }
}
