/*
 * Classifies a layout expression string. A percentage test tied to the attribute key runs first,
 * then fixed sizing and alignment keywords are matched in order, and anything else becomes OTHER.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.util.JsonEquality

enum class JGOExpressionType {
    PERCENTAGE,
    AUTO,
    PROPORTIONAL,
    LEFT,
    CENTER,
    RIGHT,
    TOP,
    MIDDLE,
    BOTTOM,
    OTHER;

    companion object {
        @JvmStatic
        fun parse(value: String?, observableKey: JGONodeAttributeKey): JGOExpressionType = when {
            value.isNullOrEmpty() -> OTHER
            // Checked before the keywords, so a value that the percentage test accepts for this
            // key is never read as a keyword.
            BoxParamExpression.isPercentageFor(value, observableKey) -> PERCENTAGE
            // Keyword comparisons go through JsonEquality with the flag set to false. OTHER is
            // returned when none of these words match.
            JsonEquality.equalsCaseSensitive(value, "auto", false) -> AUTO
            JsonEquality.equalsCaseSensitive(value, "proportional", false) -> PROPORTIONAL
            JsonEquality.equalsCaseSensitive(value, "left", false) -> LEFT
            JsonEquality.equalsCaseSensitive(value, "center", false) -> CENTER
            JsonEquality.equalsCaseSensitive(value, "right", false) -> RIGHT
            JsonEquality.equalsCaseSensitive(value, "top", false) -> TOP
            JsonEquality.equalsCaseSensitive(value, "middle", false) -> MIDDLE
            JsonEquality.equalsCaseSensitive(value, "bottom", false) -> BOTTOM
            else -> OTHER
        }
    }
}
