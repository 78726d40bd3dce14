/*
 * Holds eight node attributes, a border width and a border color for each side of a box, each
 * built from the optional JSON config against the source box. applyBorderValue writes a value into
 * one side, or into all four widths or all four colors at once for the combined keys.
 * getBorderParam wraps one side's attribute in a reader: widths are converted to integers and
 * colors are passed through raw. isBorderSet looks at the width attributes only.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey.*
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONObject

class BoxBorderParams(sourceBox: JGOBox, json: JSONObject?) {
    val borderBottom: JGONodeAttribute
    val borderColorBottom: JGONodeAttribute
    val borderLeft: JGONodeAttribute
    val borderColorLeft: JGONodeAttribute
    val borderRight: JGONodeAttribute
    val borderColorRight: JGONodeAttribute
    val borderTop: JGONodeAttribute
    val borderColorTop: JGONodeAttribute

    init {
        this.borderLeft = JGONodeAttribute.createAttributeFromJson(sourceBox, BOX_BORDER_LEFT, json)
        this.borderTop = JGONodeAttribute.createAttributeFromJson(sourceBox, BOX_BORDER_TOP, json)
        this.borderRight = JGONodeAttribute.createAttributeFromJson(sourceBox, BOX_BORDER_RIGHT, json)
        this.borderBottom = JGONodeAttribute.createAttributeFromJson(sourceBox, BOX_BORDER_BOTTOM, json)

        this.borderColorLeft = JGONodeAttribute.createAttributeFromJson(sourceBox, BOX_BORDER_COLOR_LEFT, json)
        this.borderColorTop = JGONodeAttribute.createAttributeFromJson(sourceBox, BOX_BORDER_COLOR_TOP, json)
        this.borderColorRight = JGONodeAttribute.createAttributeFromJson(sourceBox, BOX_BORDER_COLOR_RIGHT, json)
        this.borderColorBottom = JGONodeAttribute.createAttributeFromJson(sourceBox, BOX_BORDER_COLOR_BOTTOM, json)
    }

    /**
     * True when any width side carries an expression or a positive integer value. Colors are not
     * checked, so colors alone give false. Example: all four widths expressionless with left 0,
     * top 0, right 2 and bottom 0 gives true, from the right side.
     */
    fun isBorderSet(): Boolean = !this.borderLeft.isExpressionless
            || !this.borderTop.isExpressionless
            || !this.borderRight.isExpressionless
            || !this.borderBottom.isExpressionless
            || ValueConverter.asInt(this.borderLeft.value) > 0
            || ValueConverter.asInt(this.borderTop.value) > 0
            || ValueConverter.asInt(this.borderRight.value) > 0
            || ValueConverter.asInt(this.borderBottom.value) > 0

    /**
     * Keys outside the border set fall through to else and change nothing, so callers can pass any
     * attribute key.
     */
    fun applyBorderValue(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            BOX_BORDER_TOP -> borderTop.assignValue(value)
            BOX_BORDER_BOTTOM -> borderBottom.assignValue(value)
            BOX_BORDER_LEFT -> borderLeft.assignValue(value)
            BOX_BORDER_RIGHT -> borderRight.assignValue(value)
            BOX_BORDER_COLOR_TOP -> borderColorTop.assignValue(value)
            BOX_BORDER_COLOR_BOTTOM -> borderColorBottom.assignValue(value)
            BOX_BORDER_COLOR_LEFT -> borderColorLeft.assignValue(value)
            BOX_BORDER_COLOR_RIGHT -> borderColorRight.assignValue(value)
            // The combined key fans one value out to all four width attributes. BOX_BORDER_COLORS
            // below does the same for the four colors.
            BOX_BORDERS -> {
                borderBottom.assignValue(value)
                borderLeft.assignValue(value)
                borderRight.assignValue(value)
                borderTop.assignValue(value)
            }
            BOX_BORDER_COLORS -> {
                borderColorBottom.assignValue(value)
                borderColorLeft.assignValue(value)
                borderColorRight.assignValue(value)
                borderColorTop.assignValue(value)
            }
            else -> Unit
        }
    }

    /**
     * A new reader is made on each call. The combined keys BOX_BORDERS and BOX_BORDER_COLORS
     * return null, as unrelated keys do, because there is no single side to read.
     */
    fun getBorderParam(attrKey: JGONodeAttributeKey): ParamValueReader? {
        return when (attrKey) {
            BOX_BORDER_TOP -> IntegerAttrParam(borderTop)
            BOX_BORDER_BOTTOM -> IntegerAttrParam(borderBottom)
            BOX_BORDER_LEFT -> IntegerAttrParam(borderLeft)
            BOX_BORDER_RIGHT -> IntegerAttrParam(borderRight)
            BOX_BORDER_COLOR_TOP -> NodeAttrParam(borderColorTop)
            BOX_BORDER_COLOR_BOTTOM -> NodeAttrParam(borderColorBottom)
            BOX_BORDER_COLOR_LEFT -> NodeAttrParam(borderColorLeft)
            BOX_BORDER_COLOR_RIGHT -> NodeAttrParam(borderColorRight)
            else -> null
        }
    }
}
