/*
 * Describes a tray that slides in from one screen edge, with a size and a scene template and
 * content. It is built either from action tokens, with defaults for missing ones, or from explicit
 * values as a toggle-tray action. execute finishes the action if it has already started and
 * otherwise asks the tray renderer to open it. Copies keep the shown flag and started state, and
 * equality covers edge, size and the scene ids.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.ui.activity.JGOTray
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONArray

class TrayAction(
    triggerBox: JGOBox,
    mActionType: JGOActionType,
    causeType: JGOCauseType,
    mSceneTemplateId: JGONodeAttribute,
    mSceneContentId: JGONodeAttribute,
    private val mSize: JGONodeAttribute,
    private val edge: JGOTray.Edge,
) : SceneAction(
    mTriggerBox = triggerBox,
    mActionType = mActionType,
    causeType = causeType,
    mSceneTemplateId = mSceneTemplateId,
    mSceneContentId = mSceneContentId
) {

    /**
     * Set to false by the token constructor and from isShown by the explicit one; copy carries it
     * over, but equals ignores it.
     */
    var shown: Boolean = false

    // Token layout: 0 action type, 1 edge, 2 size, 3 template id, 4 content id
    constructor(
        box: JGOBox,
        tokens: JSONArray,
        causeType: JGOCauseType
    ) : this(
        triggerBox = box,
        mActionType = JGOActionType.getActionType(JsonParser.getStringAt(tokens, 0)),
        causeType = causeType,
        mSceneTemplateId = createAttribute(box, tokens),
        mSceneContentId = JGONodeAttribute.createAttribute(
            box,
            JGONodeAttributeValueType.NA_VT_STRING,
            if (tokens.size > 4) JsonParser.getStringAt(tokens, 4) else null,
            null,
            JGONodeAttributeKey.NONE,
        ),
        mSize = JGONodeAttribute.createAttribute(
            box,
            JGONodeAttributeValueType.NA_VT_INTEGER,
            if (tokens.size > 2) JsonParser.getStringAt(tokens, 2) else null,
            200,
            JGONodeAttributeKey.NONE
        ),
        edge = parseEdge(if (tokens.size > 1) JsonParser.getStringAt(tokens, 1) else null)
    ) {
        // Token-built trays start hidden. A missing token becomes a null raw value, so size falls
        // back to 200 and edge to LEFT; tokens [type, "right"] give a right-edge tray of size 200
        // with null ids.
        shown = false
    }

    /**
     * Builds a toggle-tray action from plain values, creating each attribute with no box through
     * the four-argument createAttribute.
     */
    constructor(
        triggerBox: JGOBox,
        causeType: JGOCauseType,
        edge: JGOTray.Edge,
        size: Int,
        templateId: String?,
        contentId: String?,
        isShown: Boolean,
    ) : this(
        triggerBox = triggerBox,
        mActionType = JGOActionType.AT_TOGGLE_TRAY,
        causeType = causeType,
        mSceneTemplateId = JGONodeAttribute.createAttribute(
            null,
            JGONodeAttributeValueType.NA_VT_STRING,
            templateId,
            JGONodeAttributeKey.NONE
        ),
        mSceneContentId = JGONodeAttribute.createAttribute(
            null,
            JGONodeAttributeValueType.NA_VT_STRING,
            contentId,
            JGONodeAttributeKey.NONE
        ),
        mSize = JGONodeAttribute.createAttribute(
            null,
            JGONodeAttributeValueType.NA_VT_INTEGER,
            size,
            JGONodeAttributeKey.NONE
        ),
        edge = edge,
    ) {
        shown = isShown
    }

    override fun execute(context: ActionContext) {
        // started() comes from the parent; a tray that has already started just completes, so
        // running it again does not open it again.
        if (started()) {
            context.actionQueue.complete(this)
        } else {
            context.trayRenderer.openTray(this)
        }
    }

    override val typeName: String get() {
        return "TRAY>," +
            "mEdge=$edge," +
            "mSize=${mSize.value}," +
            "tId=${sceneTemplateAttribute.value}," +
            "cId=${sceneContentAttribute.value}"
    }

    /**
     * Throws if box is null. Each attribute goes through its own copy() instead of being passed on
     * as the same instance, and started state and shown are carried over after construction.
     */
    override fun copy(): TrayAction {
        return TrayAction(
            triggerBox = box!!,
            mActionType = actionType,
            causeType = causeType,
            mSceneTemplateId = sceneTemplateAttribute.copy(),
            mSceneContentId = sceneContentAttribute.copy(),
            mSize = mSize.copy(),
            edge = edge
        ).also {
            ReplaceableActionData.carryOverStarted(this, it)
            it.shown = shown
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is TrayAction &&
            edge == other.edge &&
            JsonEquality.attributesEqual(mSize, other.mSize) &&
            super.equals(other)
    }

    val trayEdge: JGOTray.Edge get() = edge

    /**
     * Returns the size attribute's value as an Int on each access, whichever edge the tray uses.
     */
    val trayWidth: Int
        get() = ValueConverter.asInt(mSize.value)

    override fun toString(): String {
        return super.toString()
    }

    companion object {
        /**
         * Builds the template-id attribute from token 3, or from null when there are fewer than
         * four tokens.
         */
        fun createAttribute(
            box: JGOBox?,
            tokens: JSONArray
        ): JGONodeAttribute = JGONodeAttribute.createAttribute(
            box,
            JGONodeAttributeValueType.NA_VT_STRING,
            if (tokens.size > 3) JsonParser.getStringAt(tokens, 3) else null,
            null,
            JGONodeAttributeKey.NONE,
        )

        /**
         * Null, empty, or any text other than top, right or bottom as matched by
         * JsonEquality.equalsCaseSensitive gives LEFT. Example: "bottom" gives BOTTOM and "center"
         * gives LEFT.
         */
        fun parseEdge(edge: String?): JGOTray.Edge {
            return when {
                edge.isNullOrEmpty() -> JGOTray.Edge.LEFT
                JsonEquality.equalsCaseSensitive("top", edge, false) -> JGOTray.Edge.TOP
                JsonEquality.equalsCaseSensitive("right", edge, false) -> JGOTray.Edge.RIGHT
                JsonEquality.equalsCaseSensitive("bottom", edge, false) -> JGOTray.Edge.BOTTOM
                else -> JGOTray.Edge.LEFT
            }
        }
    }
}
