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
    triggerBox = mTriggerBox,
    actionType = mActionType,
    causeType = causeType,
) {
    /**
     * Template and content ids are compared by attribute, then the base fields are checked.
     */
    override fun equals(other: Any?): Boolean {
        return other is SceneAction &&
            JsonEquality.attributesEqual(mSceneTemplateId, other.mSceneTemplateId) &&
            JsonEquality.attributesEqual(mSceneContentId, other.mSceneContentId) &&
            super.equals(other)
    }

    /**
     * The label is the resolved template id.
     */
    override fun getLabel(): String = getSceneTemplateId()

    /**
     * Gives the current template and content ids as values, not the attributes.
     */
    fun toParams(): ValueWithTransition = ValueWithTransition(
        sceneTemplateId = getSceneTemplateId(),
        sceneContentId = getSceneContentId()
    )

    protected fun getSceneContentAttribute(): JGONodeAttribute {
        return mSceneContentId
    }

    protected fun getSceneTemplateAttribute(): JGONodeAttribute {
        return mSceneTemplateId
    }

    /**
     * The attribute is read at each call, so an expression can give a new result each time.
     */
    fun getSceneContentId(): String = ValueConverter.asString(mSceneContentId.getValue())

    fun getSceneTemplateId(): String = ValueConverter.asString(mSceneTemplateId.getValue())
}
