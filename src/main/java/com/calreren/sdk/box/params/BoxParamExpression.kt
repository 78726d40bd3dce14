/*
 * Wraps an expression string with its expression type and turns it into a value for a node
 * attribute, mostly by handing it to ExpressionParser with the attribute's key. The companion
 * holds string tests plus helpers for the caret prefix and the trailing-percent syntax, which
 * PercentageResolver uses.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.parsers.ExpressionParser
import com.calreren.sdk.util.JsonEquality

class BoxParamExpression(
    val expression: String?,
    private val expressionType: JGOExpressionType
) : TypedParam {
    override fun getType(): JGOExpressionType = expressionType

    /**
     * For box-valued attributes, "this" or "^this" in any letter case yields the attribute's own
     * node instead of an evaluated expression. Everything else, including a null expression, goes
     * to ExpressionParser.
     */
    override fun parse(attr: JGONodeAttribute, context: ParseContext): Any? {
        return if (attr.valueType == JGONodeAttributeValueType.NA_VT_BOX) {
            if (expression != null && expression.isNotEmpty() &&
                JsonEquality.equalsCaseSensitive(
                        ExpressionHelpers.stripCaret(expression),
                        "this",
                        caseSensitive = false
                    )
            ) {
                attr.node
            } else {
                ExpressionParser.evaluate(context, expression, JGONodeAttributeKey.lookup(attr.key))
            }
        } else {
            ExpressionParser.evaluate(context, expression, JGONodeAttributeKey.lookup(attr.key))
        }
    }

    /**
     * Compares only the expression text, ignoring letter case and the expression type.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other !is BoxParamExpression -> false
        else -> JsonEquality.equalsCaseSensitive(expression, other.expression, caseSensitive = false)
    }

    companion object ExpressionHelpers {
        /**
         * True for a leading caret, for "auto" or "proportional" in any case, or for a percentage
         * on an attribute that supports one. Null or empty input is never dynamic.
         */
        fun isDynamicValue(s: String?, nodeAttr: JGONodeAttributeKey): Boolean {
            if (s.isNullOrEmpty()) return false
            return s[0] == '^' || s.equals("auto", ignoreCase = true) ||
                s.equals("proportional", ignoreCase = true) || isPercentageFor(s, nodeAttr)
        }

        /**
         * Needs at least one character before the percent sign, so "%" alone is rejected.
         */
        fun isPercentageFor(s: String?, nodeAttr: JGONodeAttributeKey): Boolean {
            if (nodeAttr == JGONodeAttributeKey.NONE) return false
            if (!JGONodeAttributeKey.supportsPercentage(nodeAttr)) return false
            return s != null && s.length >= 2 && s.endsWith('%')
        }

        fun stripCaret(s: String?): String? {
            return if (s != null && s.startsWith('^')) s.substring(1) else s
        }

        // Parses everything but the last character, e.g. the number of "50%".
        fun parseLeadingInt(s: String?): Int {
            // Null, empty, one-character or non-numeric input such as "ab%" returns Int.MIN_VALUE.
            if (s.isNullOrEmpty()) return Int.MIN_VALUE
            val length = s.length
            if (length < 2) return Int.MIN_VALUE
            val digits = s.substring(0, length - 1)
            return try {
                Integer.parseInt(digits)
            } catch (_: NumberFormatException) {
                Int.MIN_VALUE
            }
        }
    }
}
