package com.calreren.sdk

/**
 * All possible SDK get data types
 */
enum class JGOSDKDataType(val jsonName: String)
{
    UNKNOWN("unknown"),

    API_KEY("api_key"),

    DEVICE_TOKEN("device_token"),

    LOCATION("location"),

    PLAYER_INFO("player_info"),

    SESSION_KEY("session_key");

    /**
     * Returns the JSON name so string interpolation yields the wire value.
     */
    override fun toString(): String
    {
        return jsonName
    }

    companion object
    {
        /**
         * Looks up a type by its JSON name, ignoring case; UNKNOWN if none matches
         */
        @JvmStatic
        fun getDataType(jsonName: String?): JGOSDKDataType
        {
            // Linear scan in declaration order; a null name matches nothing and falls through to
            // UNKNOWN.
            for(t in JGOSDKDataType.values())
            {
                if(t.jsonName.equals(jsonName, ignoreCase = true))
                {
                    return t
                }
            }
            return JGOSDKDataType.UNKNOWN
        }
    }
}
