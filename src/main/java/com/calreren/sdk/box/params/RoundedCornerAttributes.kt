/*
 * Stores the four corner-radius attributes of a box, each read from JSON under its own key.
 * Callers read them through the getters or as integer readers. They write them one by one or all
 * at once by key, and use hasRoundedCorners to check whether any radius is positive.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_ROUNDED_CORNERS
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMLEFT
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMRIGHT
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPLEFT
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPRIGHT
import org.json.simple.JSONObject

class RoundedCornerAttributes(sourceBox: JGOBox, json: JSONObject?) {
    /**
     * Unlike the padding attributes, these are created without a percentage resolver.
     */
    private val topLeftCorner = JGONodeAttribute.createAttributeFromJson(
        sourceBox, BOX_ROUNDED_CORNER_TOPLEFT, json
    )

    private val topRightCorner = JGONodeAttribute.createAttributeFromJson(
        sourceBox, BOX_ROUNDED_CORNER_TOPRIGHT, json
    )

    private val bottomLeftCorner = JGONodeAttribute.createAttributeFromJson(
        sourceBox, BOX_ROUNDED_CORNER_BOTTOMLEFT, json
    )

    private val bottomRightCorner = JGONodeAttribute.createAttributeFromJson(
        sourceBox, BOX_ROUNDED_CORNER_BOTTOMRIGHT, json
    )

    val bottomLeftCornerAttribute: JGONodeAttribute
        get() = bottomLeftCorner
    val bottomRightCornerAttribute: JGONodeAttribute
        get() = bottomRightCorner
    val topLeftCornerAttribute: JGONodeAttribute
        get() = topLeftCorner
    val topRightCornerAttribute: JGONodeAttribute
        get() = topRightCorner
    /**
     * True when at least one corner's int value exceeds zero. All-zero or all-negative corners
     * give false.
     */
    val hasRoundedCorners: Boolean
        get() = topLeftCornerAttribute.intValue > 0 ||
            topRightCornerAttribute.intValue > 0 ||
            bottomLeftCornerAttribute.intValue > 0 ||
            bottomRightCornerAttribute.intValue > 0

    fun setRoundedCornerAttribute(attrKey: JGONodeAttributeKey, attribute: Any?) {
        when (attrKey) {
            BOX_ROUNDED_CORNER_TOPLEFT -> topLeftCorner.assignValue(attribute)
            BOX_ROUNDED_CORNER_TOPRIGHT -> topRightCorner.assignValue(attribute)
            BOX_ROUNDED_CORNER_BOTTOMLEFT -> bottomLeftCorner.assignValue(attribute)
            BOX_ROUNDED_CORNER_BOTTOMRIGHT -> bottomRightCorner.assignValue(attribute)
            // The shared key writes the same value into every corner, and any unrelated key is
            // ignored.
            BOX_ROUNDED_CORNERS -> {
                bottomLeftCorner.assignValue(attribute)
                bottomRightCorner.assignValue(attribute)
                topLeftCorner.assignValue(attribute)
                topRightCorner.assignValue(attribute)
            }
            else -> {}
        }
    }

    /**
     * Returns null for BOX_ROUNDED_CORNERS and for any unrelated key. Only single-corner keys
     * produce a reader.
     */
    fun getRoundedCornerAttribute(attrKey: JGONodeAttributeKey): ParamValueReader? {
        val attribute = when (attrKey) {
            BOX_ROUNDED_CORNER_TOPLEFT -> topLeftCorner
            BOX_ROUNDED_CORNER_TOPRIGHT -> topRightCorner
            BOX_ROUNDED_CORNER_BOTTOMLEFT -> bottomLeftCorner
            BOX_ROUNDED_CORNER_BOTTOMRIGHT -> bottomRightCorner
            else -> return null
        }

        return IntegerAttrParam(attribute)
    }
}
