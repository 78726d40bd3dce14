/*
 * Models a flex container whose direction, justify-content and align-items are read from the box's
 * own JSON. Each child gets a FlexChild that holds that child's grow and align-self settings.
 * Updates by key go to the matching field here, and any other key falls through to the base box.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import org.json.simple.JSONObject

internal class FlexBox(parameters: JGOBox.BoxParameters) : JGOBox(parameters) {
    override fun setAttributeValue(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            // Only these three container keys are handled here; child keys such as grow belong to
            // FlexChild and reach the base class if sent to the container.
            JGONodeAttributeKey.FLEXBOX_DIRECTION -> directionAttr.assignValue(value)
            JGONodeAttributeKey.FLEXBOX_JUSTIFY_CONTENT -> justifyContentAttr.assignValue(value)
            JGONodeAttributeKey.FLEXBOX_ALIGN_ITEMS -> alignItemsAttr.assignValue(value)
            else -> super.setAttributeValue(attrKey, value)
        }
    }

    /**
     * Answers only the two child keys. Any other key yields null, so the AttributeHolder defaults
     * ignore a set for it and return no reader.
     */
    internal class FlexChild(private val child: JGOBox, childJson: JSONObject) : AttributeHolder {

        override fun getAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute? {
            return when (attrKey) {
                JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_GROW -> growAttr
                JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_ALIGN_SELF -> alignSelfAttr
                else -> null
            }
        }

        /**
         * Both child attributes are owned by the child box but parsed from childJson, the JSON
         * that createExtension receives for that child.
         */
        val growAttr = JGONodeAttribute.createAttributeFromJson(
            child,
            JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_GROW,
            childJson
        )

        val alignSelfAttr = JGONodeAttribute.createAttributeFromJson(
            child,
            JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_ALIGN_SELF,
            childJson
        )
    }

    /**
     * Called with each child box and its JSON, so every child of a flex container carries its own
     * FlexChild.
     */
    override fun createExtension(childBox: JGOBox, childJsonObj: JSONObject): FlexChild {
        return FlexChild(childBox, childJsonObj)
    }

    fun getAlignItems(): JGONodeAttribute {
        return alignItemsAttr
    }

    fun getDirection(): JGONodeAttribute {
        return directionAttr
    }

    fun getJustifyContent(): JGONodeAttribute {
        return justifyContentAttr
    }

    /**
     * The container always reports itself hidden, whatever its attributes say.
     */
    override val isHidden: Boolean
        get() = true

    /**
     * As property initializers, these run only after the JGOBox constructor returns, so they are
     * set only once construction is complete.
     */
    private val directionAttr = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.FLEXBOX_DIRECTION,
        parameters.json
    )

    private val justifyContentAttr = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.FLEXBOX_JUSTIFY_CONTENT,
        parameters.json
    )

    private val alignItemsAttr = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.FLEXBOX_ALIGN_ITEMS,
        parameters.json
    )
}
