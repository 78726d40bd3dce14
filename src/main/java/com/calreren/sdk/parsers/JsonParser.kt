package com.calreren.sdk.parsers

import com.calreren.sdk.infra.reportContentError
import com.calreren.sdk.util.StringUtils
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.json.simple.parser.JSONParser
import org.json.simple.parser.ParseException
import java.util.Locale

object JsonParser {
    /**
     * JSONParser keeps lexer state between calls, so every use of this single instance is
     * synchronized on it.
     */
    private val jsonParser = JSONParser()

    @JvmStatic
    fun getDataObject(jsonObj: JSONObject): JSONObject? {
        // data may be an embedded object or a string holding JSON; any other type, or a string
        // that is not an object, gives null.
        val data = jsonObj.get("data")
        if (data != null) {
            if (data is JSONObject) {
                return data
            } else if (data is String) {
                return parseJsonObject(data)
            }
        }
        return null
    }

    /**
     * Gets a nested object from the json object, or null if it's missing or
     * isn't an object
     */
    @JvmStatic
    fun getJsonObject(obj: JSONObject?, key: String?): JSONObject? {
        if (obj == null) {
            return null
        }

        val value = obj.get(key)
        return if (value != null && value is JSONObject) value else null
    }

    @JvmStatic
    fun getValue(obj: JSONObject?, key: String?): Any? {
        return obj?.get(key)
    }

    /**
     * Parses a JSON object or array from a string
     */
    @JvmStatic
    fun parseJson(s: String?): Any? {
        // Blank input returns null silently; only real parse failures reach the error reporter.
        try {
            if (s.isNullOrBlank()) {
                return null
            }
            synchronized(jsonParser) {
                val result = jsonParser.parse(s)
                // Top-level scalars such as "42" parse without error but give null here.
                return if (result is JSONObject || result is JSONArray) {
                    result
                } else {
                    null
                }
            }
        } catch (e: ParseException) {
            reportContentError(RuntimeException(e.toString(), e))
        } catch (t: Throwable) {
            reportContentError(t)
        }
        return null
    }

    /**
     * Get a JSON object directly from a string
     */
    @JvmStatic
    fun parseJsonObject(s: String?): JSONObject? {
        try {
            if (s.isNullOrBlank()) {
                return null
            }
            synchronized(jsonParser) {
                val jsonObject = jsonParser.parse(s)
                return if (jsonObject is JSONObject) {
                    jsonObject
                } else {
                    null
                }
            }
        } catch (e: ParseException) {
            reportContentError(RuntimeException(e.toString(), e))
        } catch (t: Throwable) {
            reportContentError(t)
        }
        return null
    }


    /**
     * Gets an object at an index, or null if it's missing or isn't an object
     */
    @JvmStatic
    fun getObjectAt(array: JSONArray?, i: Int): JSONObject? {
        if (array == null) {
            return null
        }

        // An index past the end gives null instead of throwing.
        if (i >= array.size) {
            return null
        }

        val value = array[i]
        return if (value is JSONObject) {
            value
        } else {
            null
        }
    }

    /**
     * Gets a JSONArray from an object, or null if it's missing or isn't
     * an array.
     */
    @JvmStatic
    fun getArray(obj: JSONObject?, key: String?): JSONArray? {
        if (obj == null) {
            return null
        }

        val value = obj[key]
        return if (value is JSONArray) {
            value
        } else {
            null
        }
    }


    @JvmStatic
    fun parseJsonArray(s: String?): JSONArray? {
        try {
            if (s.isNullOrBlank()) {
                return null
            }
            synchronized(jsonParser) {
                val jsonObject = jsonParser.parse(s)
                return if (jsonObject is JSONArray) {
                    jsonObject
                } else {
                    null
                }
            }
        } catch (e: ParseException) {
            reportContentError(RuntimeException(e.toString(), e))
        } catch (t: Throwable) {
            reportContentError(t)
        }
        return null
    }

    @JvmStatic
    fun getValueAt(array: JSONArray?, i: Int): Any? {
        if (array == null) {
            return null
        }
        return if (i < array.size) {
            array[i]
        } else {
            null
        }
    }

    /**
     * Gets the string form of the value at an index, or null if it's missing
     */
    @JvmStatic
    fun getStringAt(array: JSONArray?, i: Int): String? {
        // Any non-null value is turned into text, including nested objects and arrays, which give
        // their JSON text.
        return getValueAt(array, i)?.toString()
    }

    /**
     * Get a string from an object, or null if it's missing or isn't a string or number.
     */
    @JvmStatic
    fun getStringOrNull(obj: JSONObject?, key: String?): String? {
        // Same as getString with a null default.
        return getString(obj, key)
    }

    /**
     * Get a string from an object or the default value if it's missing or isn't a string or number.
     */
    @JvmStatic
    fun getString(obj: JSONObject?, key: String?, default: String? = null): String? {
        return if (obj != null) {
            // A key holding a boolean or nested object gives the default, not its text.
            asString(obj[key], default)
        } else {
            default
        }
    }

    /**
     * Strings are kept and numbers converted to strings; anything else gives the default
     */
    @JvmStatic
    fun asString(value: Any?, default: String?): String? {
        // json-simple parses numbers as Long or Double; Int covers values put in by code. Doubles
        // print in Kotlin form: 1.5 gives "1.5" and 1e20 gives "1.0E20".
        var stringValue = default
        if (value is String) {
            stringValue = value
        } else if (value is Int) {
            stringValue = value.toString()
        } else if (value is Long) {
            stringValue = value.toString()
        } else if (value is Double) {
            stringValue = value.toString()
        }
        return stringValue
    }

    /**
     * Get an int from an object, or the default value if it's missing or isn't an int
     */
    @JvmStatic
    fun getInt(obj: JSONObject?, key: String?, default: Int = Int.MIN_VALUE): Int {
        return if (obj != null) {
            asInt(obj[key], default)
        } else {
            default
        }
    }

    @JvmStatic
    fun asInt(value: Any?, default: Int): Int {
        if (value == null) {
            return default
        }
        return if (value is Int) {
            value
        } else if (value is Long) {
            // Longs keep only their low 32 bits (4294967297 gives 1); doubles truncate toward zero
            // (-2.9 gives -2), saturate at the Int bounds, and NaN gives 0.
            value.toInt()
        } else if (value is Double) {
            value.toInt()
        } else if (value is String) {
            StringUtils.parseIntOrDefault(value, default)
        } else {
            default
        }
    }

    /**
     * Get a long from an object, or the default value if it's missing or isn't a number
     */
    @JvmStatic
    fun getLong(obj: JSONObject?, key: String?, default: Long): Long {
        return when (val value = obj?.get(key)) {
            is Number -> value.toLong()
            is String -> value.trim().toLongOrNull() ?: default
            else -> default
        }
    }

    /**
     * Get a double from an object, or the default value if it's missing or isn't a double
     */
    @JvmStatic
    fun getDouble(obj: JSONObject?, key: String?, default: Double = Double.NaN): Double {
        return if (obj != null) {
            asDouble(obj[key], default)
        } else {
            default
        }
    }

    @JvmStatic
    fun asDouble(value: Any?, default: Double): Double {
        if (value == null) {
            return default
        }
        return if (value is Double) {
            value
        } else if (value is Int) {
            value.toDouble()
        } else if (value is Long) {
            // Longs above 2^53 lose precision, for example 9007199254740993 becomes
            // 9007199254740992.0.
            value.toDouble()
        } else if (value is String) {
            StringUtils.parseDoubleOrDefault(value, default)
        } else {
            default
        }
    }

    /**
     * Get an enum from an object, or null if it's missing or isn't a string or of the correct type
     */
    @JvmStatic
    fun <T : Enum<T>> getEnum(obj: JSONObject?, mapping: String, enumClass: Class<T>): T? {
        val s = getString(obj, mapping, null)
        if (s.isNullOrBlank()) {
            return null
        }

        try {
            // Upper-casing lets "active" match a constant named ACTIVE; Locale.US keeps 'i' from
            // becoming a dotted capital in Turkish. Unknown names give null.
            return java.lang.Enum.valueOf(enumClass, s.uppercase(Locale.US))
        } catch (e: IllegalArgumentException) {
            return null
        }
    }

    /**
     * Get a boolean from an object, or the default value if it's missing or isn't an bool
     */
    @JvmStatic
    fun getBoolean(obj: JSONObject?, key: String?, default: Boolean): Boolean {
        return if (obj != null) {
            asBoolean(obj[key], default)
        } else {
            default
        }
    }

    @JvmStatic
    fun asBoolean(value: Any?, default: Boolean): Boolean {
        if (value == null) {
            return default
        }

        return if (value is Boolean) {
            value
        } else if (value is Int) {
            // Integers are true when non-zero, but doubles only when positive, so -1 is true while
            // -1.0 is false.
            value != 0
        } else if (value is Long) {
            // Narrowing first means a Long of 4294967296 becomes 0 and gives false.
            value.toInt() != 0
        } else if (value is Double) {
            value > 0
        } else if (value is String) {
            StringUtils.parseBoolean(value, default)
        } else {
            default
        }
    }
}
