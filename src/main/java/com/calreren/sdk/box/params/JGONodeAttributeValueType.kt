package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.ValueConverter
import java.util.Date

/**
 * Value type for known attributes, used to coerce and compare their values
 */
enum class JGONodeAttributeValueType {

    /**
     * A value coerced to [Boolean]
     */
    NA_VT_BOOLEAN {
        // Compares after conversion, so raw values of different types that convert to the same
        // boolean are equal.
        override fun isEqual(first: Any, second: Any): Boolean {
            return ValueConverter.asBooleanOrFalse(first) == ValueConverter.asBooleanOrFalse(second)
        }

        override fun coerce(value: Any?): Boolean? {
            return ValueConverter.asBooleanOrFalse(value)
        }
    },

    /**
     * A value coerced to a [JGOBox]
     */
    NA_VT_BOX {
        // Boxes are equal only when they are the same instance. An equal but distinct box counts
        // as a change.
        override fun isEqual(first: Any, second: Any): Boolean {
            return first === second
        }

        override fun coerce(value: Any?): JGOBox? {
            return ValueConverter.asBox(value)
        }
    },

    /**
     * A value coerced to a [Date]
     */
    NA_VT_DATE {
        override fun isEqual(first: Any, second: Any): Boolean {
            return first == second
        }

        override fun coerce(value: Any?): Date? {
            return ValueConverter.asDate(value)
        }
    },

    /**
     * A double supports nearly equal
     */
    NA_VT_DOUBLE {
        // Uses nearlyEqual, so tiny floating-point differences don't count as a change and send no
        // notification.
        override fun isEqual(first: Any, second: Any): Boolean {
            return JsonEquality
                .nearlyEqual(
                    ValueConverter.asDouble(first),
                    ValueConverter.asDouble(second)
                )
        }

        override fun coerce(value: Any?): Double? {
            return ValueConverter.asDouble(value)
        }
    },

    /**
     * A value coerced to a [Int]
     */
    NA_VT_INTEGER {
        // Compares after Int conversion, so values that convert to the same Int are equal and
        // assigning one over the other sends no notification.
        override fun isEqual(first: Any, second: Any): Boolean {
            return ValueConverter.asInt(first) == ValueConverter.asInt(second)
        }

        override fun coerce(value: Any?): Int? {
            return ValueConverter.asInt(value)
        }
    },

    /**
     * A value stored as a free-form(ish) object, passed through without coercion
     */
    NA_VT_OBJECT {
        override fun isEqual(first: Any, second: Any): Boolean {
            val a = first
            val b = second
            return JsonEquality.jsonValueEquals(a, b)
        }

        override fun coerce(value: Any?): Any? {
            return value
        }
    },

    /**
     * A value coerced to a [String]
     */
    NA_VT_STRING {
        // Values that aren't already String are never equal, even when their text matches. Such an
        // assignment always counts as a change.
        override fun isEqual(first: Any, second: Any): Boolean {
            return first is String &&
                second is String &&
                JsonEquality.equalsCaseSensitive(first, second, caseSensitive = true)
        }

        override fun coerce(value: Any?): String? {
            return ValueConverter.asString(value)
        }
    };

    /**
     * Coerce a raw value into the value type
     *
     * @param value the value to coerce
     * @return a coerced object, which may be null
     */
    abstract fun coerce(value: Any?): Any?

    /**
     * Check if two values are equal for this type.
     *
     * This should be thought of as a pairwise value check, e.g. for booleans, it should convert
     * the values to boolean and compare them.
     *
     * @param first the first value to compare
     * @param second the second value to compare
     */
    abstract fun isEqual(first: Any, second: Any): Boolean
}
