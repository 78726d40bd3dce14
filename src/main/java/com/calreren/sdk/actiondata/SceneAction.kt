/*
 * Base for actions that show a scene. It holds template and content ids as node attributes and
 * exposes them as strings, as a primary/secondary pair for ValueWithTransition, and as the action
 * label.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.ValueConverter

abstract class SceneAction(
    mTriggerBox: JGOBox,
    mActionType: JGOActionType,
    causeType: JGOCauseType,
    private val mSceneTemplateId: JGONodeAttribute,
    private val mSceneContentId: JGONodeAttribute
) : ReplaceableActionData(
    box = mTriggerBox,
    mActionType = mActionType,
    causeType = causeType,
) {
    /**
     * Equal only when both attributes match under JsonEquality and the parent's equality also
     * holds.
     */
    override fun equals(other: Any?): Boolean {
        return other is SceneAction &&
            JsonEquality.attributesEqual(mSceneTemplateId, other.mSceneTemplateId) &&
            JsonEquality.attributesEqual(mSceneContentId, other.mSceneContentId) &&
            super.equals(other)
    }

    override val label: String? get() = sceneTemplateId

    fun toParams(): ValueWithTransition = ValueWithTransition(
        primaryValue = sceneTemplateId,
        secondaryValue = sceneContentId
    )

    val sceneContentAttribute: JGONodeAttribute
        get() = mSceneContentId

    val sceneTemplateAttribute: JGONodeAttribute
        get() = mSceneTemplateId

    /**
     * Converted from the attribute's value on each call, so it reflects that value at the time of
     * reading.
     */
    val sceneContentId: String? get() = ValueConverter.asString(mSceneContentId.value)

    val sceneTemplateId: String? get() = ValueConverter.asString(mSceneTemplateId.value)
}
