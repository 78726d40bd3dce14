package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox

/**
 * An action data that can produce a copy of itself
 */
abstract class ReplaceableActionData(
    box: JGOBox?,
    mActionType: JGOActionType,
    causeType: JGOCauseType
) : ActionData(box, mActionType, causeType) {
    /**
     * Subclasses must return a fresh instance from copy.
     */
    abstract val label: String?

    /**
     * Creates a copy with the same parameters as the original
     */
    abstract fun copy(): ReplaceableActionData

    companion object {
        /**
         * Marks the copy started when the original was, so a copy does not redo work already
         * begun.
         */
        fun carryOverStarted(oldData: ActionData, newData: ActionData) {
            if (oldData.started()) {
                newData.start()
            }
        }
    }
}
