/*
 * A scene action for changing the tray. It carries template and content id attributes taken from
 * tokens 1 and 2, and hands itself to trayRenderer.openData when executed. copy keeps the started
 * state, and typeName embeds both attribute values.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.parsers.JsonParser
import org.json.simple.JSONArray

class ChangeTrayAction(
    triggerBox: JGOBox,
    actionType: JGOActionType,
    causeType: JGOCauseType,
    sceneTemplateId: JGONodeAttribute,
    sceneContentId: JGONodeAttribute
) : SceneAction(
    triggerBox, actionType, causeType, sceneTemplateId, sceneContentId
) {
    /**
     * A missing token passes null as the attribute value. With a two-token array, for example,
     * only the template id gets a string from the array.
     */
    constructor(
        box: JGOBox,
        tokens: JSONArray,
        causeType: JGOCauseType
    ) : this(
        box,
        JGOActionType.AT_CHANGE_TRAY,
        causeType,
        JGONodeAttribute.createAttribute(
            box,
            JGONodeAttributeValueType.NA_VT_STRING,
            if (tokens.size > 1) JsonParser.getStringAt(tokens, 1) else null,
            null,
            JGONodeAttributeKey.NONE
        ),
        JGONodeAttribute.createAttribute(
            box,
            JGONodeAttributeValueType.NA_VT_STRING,
            if (tokens.size > 2) JsonParser.getStringAt(tokens, 2) else null,
            null,
            JGONodeAttributeKey.NONE
        )
    )

    /**
     * Unlike most actions here, execute does not call actionQueue.complete directly.
     */
    override fun execute(context: ActionContext) = context.trayRenderer.openData(this)

    /**
     * box!! throws if the box is null. Each attribute's own copy() is used, and carryOverStarted
     * marks the new copy started if this one was.
     */
    override fun copy(): ChangeTrayAction {
        return ChangeTrayAction(
            box!!, actionType, causeType,
            sceneTemplateAttribute.copy(),
            sceneContentAttribute.copy()
        ).also { ReplaceableActionData.carryOverStarted(this, it) }
    }

    override val typeName: String
        get() = "CHANGE_TRAY>,tId=${sceneTemplateAttribute.value},cId=${sceneContentAttribute.value}"

    override fun equals(other: Any?): Boolean {
        return other != null && other is ChangeTrayAction && super.equals(other)
    }

    override fun toString(): String {
        return super.toString()
    }
}
