/*
 * Holds a box's four margin attributes, each read from the JSON with PercentageResolver as the
 * factory for its expressions. applyAll fills any side that has no integer value yet. It evaluates
 * that side's expression through getMarginPixels and passes the result to the matching setter.
 * Each setter stores the value and clears the box bounds that depend on that side: the outer size,
 * some position alignments and any percentage size. The layout can then recompute them.
 * applyAttribute and getAttributeWrapper route attribute keys to the same four attributes.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.util.NumberUtils.isNotMinValue
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGONode
import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.util.NumberUtils
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONObject

class BoxMarginParams(
    private val box: JGOBox,
    json: JSONObject?
) {

    private val left = JGONodeAttribute.createAttributeFromJson(
        box,
        JGONodeAttributeKey.BOX_MARGIN_LEFT,
        json,
        PercentageResolver
    )
    private val top = JGONodeAttribute.createAttributeFromJson(
        box,
        JGONodeAttributeKey.BOX_MARGIN_TOP,
        json,
        PercentageResolver
    )
    private val right = JGONodeAttribute.createAttributeFromJson(
        box,
        JGONodeAttributeKey.BOX_MARGIN_RIGHT,
        json,
        PercentageResolver
    )
    private val bottom = JGONodeAttribute.createAttributeFromJson(
        box,
        JGONodeAttributeKey.BOX_MARGIN_BOTTOM,
        json,
        PercentageResolver
    )
    /**
     * Iterated in the order left, top, right, bottom when BOX_MARGINS assigns one value to all
     * four sides.
     */
    private val margins = sequenceOf<JGONodeAttribute>(left, top, right, bottom)

    /**
     * Skips a side whose integer value is already set. Otherwise it resolves the side's expression
     * and calls the setter only when that yields a value, so an unresolved margin leaves the
     * bounds untouched. The other three apply methods follow the same pattern.
     */
    private fun applyBottomMargin() {
        if (bottom.intValue.isNotMinValue()) {
            return
        }
        val margin = MarginHelpers.getMarginPixels(bottom)
        if (margin.isNotMinValue()) {
            setBottom(margin)
        }
    }

    private fun applyLeftMargin() {
        if (left.intValue.isNotMinValue()) {
            return
        }
        val margin = MarginHelpers.getMarginPixels(left)
        if (margin.isNotMinValue()) {
            setLeft(margin)
        }
    }

    private fun applyRightMargin() {
        if (right.intValue.isNotMinValue()) {
            return
        }
        val margin = MarginHelpers.getMarginPixels(right)
        if (margin.isNotMinValue()) {
            setRight(margin)
        }
    }

    private fun applyTopMargin() {
        if (top.intValue.isNotMinValue()) {
            return
        }
        val margin = MarginHelpers.getMarginPixels(top)
        if (margin.isNotMinValue()) {
            setTop(margin)
        }
    }

    /**
     * Along with the bottom margin, drops the outer height, the vertical extent, a top position
     * anchored to the bottom and a percentage height.
     */
    fun setBottom(percentageValue: Int) {
        bottom.setValue(percentageValue)
        box.bounds.clearOuterHeight()
        box.bounds.clearExtentY()

        val top = box.bounds.top
        if (top.isBottom) {
            top.assignValue(null)
        }
        val height = box.bounds.height
        if (height.isPercentage) {
            height.assignValue(null)
        }
    }

    /**
     * Unlike setRight, clears no horizontal extent. It drops a left position that is aligned left,
     * centered or given as a percentage, plus a percentage width.
     */
    fun setLeft(percentageValue: Int) {
        left.setValue(percentageValue)
        box.bounds.clearOuterWidth()

        val left = box.bounds.left
        if (left.isLeft || left.isCenter || left.isPercentage) {
            left.assignValue(null)
        }
        val width = box.bounds.width
        if (width.isPercentage) {
            width.assignValue(null)
        }
    }

    /**
     * Clears the horizontal extent as well as the outer width, and drops a left position only when
     * it is right-aligned.
     */
    fun setRight(percentageValue: Int) {
        right.setValue(percentageValue)
        box.bounds.clearOuterWidth()
        box.bounds.clearExtentX()

        val left = box.bounds.left
        if (left.isRight) {
            left.assignValue(null)
        }
        val width = box.bounds.width
        if (width.isPercentage) {
            width.assignValue(null)
        }
    }

    /**
     * Mirrors setLeft on the vertical axis: the vertical extent stays, while a top position
     * aligned top, middle or by percentage is dropped.
     */
    fun setTop(percentageValue: Int) {
        top.setValue(percentageValue)
        box.bounds.clearOuterHeight()

        val top = box.bounds.top
        if (top.isTop || top.isMiddle || top.isPercentage) {
            top.assignValue(null)
        }
        val height = box.bounds.height
        if (height.isPercentage) {
            height.assignValue(null)
        }
    }

    fun getBottom() = bottom.intValue

    fun getLeft() = left.intValue

    fun getRight() = right.intValue

    fun getTop() = top.intValue

    val bottomAttribute: JGONodeAttribute get() = bottom

    val leftAttribute: JGONodeAttribute get() = left

    val rightAttribute: JGONodeAttribute get() = right

    val topAttribute: JGONodeAttribute get() = top


    /**
     * Keys other than the five margin keys are ignored without error.
     */
    fun applyAttribute(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            JGONodeAttributeKey.BOX_MARGINS -> for (margin in margins) {
                margin.assignValue(value)
            }

            JGONodeAttributeKey.BOX_MARGIN_TOP -> {
                top.assignValue(value)
            }

            JGONodeAttributeKey.BOX_MARGIN_LEFT -> {
                left.assignValue(value)
            }

            JGONodeAttributeKey.BOX_MARGIN_RIGHT -> {
                right.assignValue(value)
            }

            JGONodeAttributeKey.BOX_MARGIN_BOTTOM -> {
                bottom.assignValue(value)
            }

            else -> {
            }
        }
    }

    /**
     * Only the four single-side keys get an IntegerAttrParam; BOX_MARGINS and any other key give
     * null.
     */
    fun getAttributeWrapper(attrKey: JGONodeAttributeKey): ParamValueReader? {
        val attr = when (attrKey) {
            JGONodeAttributeKey.BOX_MARGIN_TOP -> top
            JGONodeAttributeKey.BOX_MARGIN_LEFT -> left
            JGONodeAttributeKey.BOX_MARGIN_RIGHT -> right
            JGONodeAttributeKey.BOX_MARGIN_BOTTOM -> bottom
            else -> return null
        }
        return IntegerAttrParam(attr)
    }

    /**
     * Each call does nothing for a side that already holds a value.
     */
    fun applyAll() {
        applyLeftMargin()
        applyTopMargin()
        applyRightMargin()
        applyBottomMargin()
    }

    companion object MarginHelpers {
        /**
         * Returns the stored integer if set. Otherwise, for an attribute with an expression, it
         * evaluates that expression with an empty parse context, converts it to an int and stores
         * it without notifying, so later calls reuse that number. An expressionless unset
         * attribute returns its unset value unchanged.
         */
        fun getMarginPixels(attr: JGONodeAttribute): Int {
            var value = attr.intValue
            if (!value.isNotMinValue() && !attr.isExpressionless) {
                value = ValueConverter.asInt(attr.resolveExpression(ParseContext.EMPTY))
                attr.setValueWithoutNotify(value)
            }
            return value
        }
    }

    // Turns a percentage margin into an expression on the width of the parent, or of the environment for a root box.
    object PercentageResolver : NodeParamFactory {
        /**
         * For example, "^25%" loses its caret, parses to 25, becomes 0.25 and yields
         * "parent.width*0.25", or "env.width*0.25" for a root box. Non-percentage expressions and
         * a null expression text pass through unchanged.
         */
        override fun create(node: JGONode?, expression: BoxParamExpression): TypedParam {
            return when (expression.type) {
                JGOExpressionType.PERCENTAGE -> expression.expression?.let {
                    val percentage = BoxParamExpression.parseLeadingInt(BoxParamExpression.stripCaret(it))
                    val basePropName = if ((node as JGOBox).isRootBox) "env" else "parent"
                    val percent = percentage / 100.0f
                    val value = "$basePropName.width*$percent"
                    BoxParamExpression(value, JGOExpressionType.PERCENTAGE)
                } ?: expression
                else -> expression
            }
        }
    }
}
