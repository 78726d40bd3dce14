/*
 * Holds a box's four padding attributes, read from JSON with the margin percentage resolver.
 * Writing a padding through a property also clears the box's inner size on that axis and, unless
 * the box is an image, empties an AUTO width or height. resolvePaddings fills in paddings that
 * have no pixel value yet. The raw set and get methods address one side by key, and the set method
 * can also address all four sides.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_PADDINGS
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_PADDING_BOTTOM
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_PADDING_LEFT
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_PADDING_RIGHT
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_PADDING_TOP
import com.calreren.sdk.util.NumberUtils.isNotMinValue
import org.json.simple.JSONObject

class PaddingAttributes(private val box: JGOBox, json: JSONObject?) {

    val paddingLeftAttribute: JGONodeAttribute =
        JGONodeAttribute.createAttributeFromJson(box, BOX_PADDING_LEFT, json, BoxMarginParams.PercentageResolver)

    val paddingTopAttribute: JGONodeAttribute =
        JGONodeAttribute.createAttributeFromJson(box, BOX_PADDING_TOP, json, BoxMarginParams.PercentageResolver)

    val paddingRightAttribute: JGONodeAttribute =
        JGONodeAttribute.createAttributeFromJson(box, BOX_PADDING_RIGHT, json, BoxMarginParams.PercentageResolver)

    val paddingBottomAttribute: JGONodeAttribute =
        JGONodeAttribute.createAttributeFromJson(box, BOX_PADDING_BOTTOM, json, BoxMarginParams.PercentageResolver)

    /**
     * Order is left, top, right, bottom. resolvePaddings and the all-sides setter both walk this
     * array.
     */
    private val paddings =
        arrayOf(paddingLeftAttribute, paddingTopAttribute, paddingRightAttribute, paddingBottomAttribute)

    var paddingBottom: Int
        get() = paddingBottomAttribute.intValue
        set(padding) { applyPaddingValue(padding, paddingBottomAttribute) }

    var paddingLeft: Int
        get() = paddingLeftAttribute.intValue
        set(padding) { applyPaddingValue(padding, paddingLeftAttribute) }

    var paddingRight: Int
        get() = paddingRightAttribute.intValue
        set(padding) { applyPaddingValue(padding, paddingRightAttribute) }

    var paddingTop: Int
        get() = paddingTopAttribute.intValue
        set(padding) { applyPaddingValue(padding, paddingTopAttribute) }

    private fun applyPaddingValue(padding: Int, paddingAttribute: JGONodeAttribute) {
        paddingAttribute.setValue(padding)
        val boxSizeDimension: JGONodeAttribute
        // The axis is chosen by object identity: top and bottom affect height, while left and
        // right affect width. So a padding of 8 on the left clears only the inner width and may
        // reset only an AUTO width.
        if (paddingAttribute === paddingTopAttribute || paddingAttribute === paddingBottomAttribute) {
            box.bounds.clearInnerHeight()
            boxSizeDimension = box.bounds.height
        } else {
            box.bounds.clearInnerWidth()
            boxSizeDimension = box.bounds.width
        }

        // If the dimension is AUTO we clear its value here, except for image boxes
        if (boxSizeDimension.isAuto && box.type !== JGOBoxType.IMAGE) {
            // Only an AUTO dimension is emptied. A fixed width or height keeps its value even
            // though the inner size was cleared.
            boxSizeDimension.assignValue(null)
        }
    }

    fun resolvePaddings() {
        for (attribute in paddings) {
            // Only attributes whose int value fails isNotMinValue are resolved. Attributes that
            // already hold a pixel value are left alone.
            if (!attribute.intValue.isNotMinValue()) {
                val value = BoxMarginParams.getMarginPixels(attribute)
                if (value.isNotMinValue()) {
                    // Skipped when the pixel lookup also gives the min value. In that case the
                    // attribute stays unresolved and no bounds are cleared.
                    applyPaddingValue(value, attribute)
                }
            }
        }
    }

    /**
     * Unlike the property setters, this assigns the raw value without touching the box bounds.
     * BOX_PADDINGS gives the same value to all four sides, and any other key is ignored.
     */
    fun setPaddingAttribute(attrKey: JGONodeAttributeKey, attributes: Any?) {
        when (attrKey) {
            BOX_PADDING_TOP -> paddingTopAttribute.assignValue(attributes)
            BOX_PADDING_LEFT -> paddingLeftAttribute.assignValue(attributes)
            BOX_PADDING_BOTTOM -> paddingBottomAttribute.assignValue(attributes)
            BOX_PADDING_RIGHT -> paddingRightAttribute.assignValue(attributes)
            BOX_PADDINGS -> {
                val attribute = paddings
                for (nodeAttribute in attribute) {
                    nodeAttribute.assignValue(attributes)
                }
            }
            else -> {}
        }
    }

    /**
     * BOX_PADDINGS has no single attribute, so it returns null here, as any non-padding key does.
     */
    fun getPaddingAttribute(attrKey: JGONodeAttributeKey): ParamValueReader? {
        val nodeAttribute = when (attrKey) {
            BOX_PADDING_TOP -> paddingTopAttribute
            BOX_PADDING_LEFT -> paddingLeftAttribute
            BOX_PADDING_BOTTOM -> paddingBottomAttribute
            BOX_PADDING_RIGHT -> paddingRightAttribute
            else -> return null
        }

        return IntegerAttrParam(nodeAttribute)
    }
}
