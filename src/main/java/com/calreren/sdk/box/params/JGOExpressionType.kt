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
            PercentageExpressions.isPercentage(value, observableKey) -> PERCENTAGE
            JsonEquality.areEqual(value, "auto", JsonEquality.CASE_INSENSITIVE) -> AUTO
            JsonEquality.areEqual(value, "proportional", JsonEquality.CASE_INSENSITIVE) -> PROPORTIONAL
            JsonEquality.areEqual(value, "left", JsonEquality.CASE_INSENSITIVE) -> LEFT
            JsonEquality.areEqual(value, "center", JsonEquality.CASE_INSENSITIVE) -> CENTER
            JsonEquality.areEqual(value, "right", JsonEquality.CASE_INSENSITIVE) -> RIGHT
            JsonEquality.areEqual(value, "top", JsonEquality.CASE_INSENSITIVE) -> TOP
            JsonEquality.areEqual(value, "middle", JsonEquality.CASE_INSENSITIVE) -> MIDDLE
            JsonEquality.areEqual(value, "bottom", JsonEquality.CASE_INSENSITIVE) -> BOTTOM
            else -> OTHER
        }
    }
}
