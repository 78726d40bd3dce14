package com.calreren.sdk.box.params

import com.calreren.sdk.util.JsonEquality

enum class JGOOrientationType {
    /**
     * The layout is portrait
     */
    OT_PORTRAIT,

    /**
     * The layout is landscape
     */
    OT_LANDSCAPE,

    OT_SWITCHES,

    ;

    companion object {
        /**
         * Get the Orientation JSON string for an Orientation Type
         *
         * @param type the device orientation to get the string for
         * @return portrait for OT_PORTRAIT, landscape for OT_LANDSCAPE, switch for OT_SWITCHES
         */
        @JvmStatic
        fun getOrientationName(type: JGOOrientationType) = when (type) {
            // These names are the JSON forms. getOrientationType reads them back, and also takes
            // "switches".
            OT_PORTRAIT -> "portrait"
            OT_LANDSCAPE -> "landscape"
            OT_SWITCHES -> "switch"
        }

        /**
         * Get the JGOOrientationType from the given JSON
         *
         * @param data the JSON string to get the Orientation type from
         * @return OT_SWITCHES for switch or switches, OT_LANDSCAPE for landscape, OT_PORTRAIT otherwise.
         */
        @JvmStatic
        fun getOrientationType(data: String?) = when {
            // Matching ignores case. Anything unmatched, null included, falls through to
            // OT_PORTRAIT.
            JsonEquality.equalsCaseSensitive(data, "landscape", caseSensitive = false) -> JGOOrientationType.OT_LANDSCAPE
            JsonEquality.equalsCaseSensitive(data, "switch", caseSensitive = false) ||
                JsonEquality.equalsCaseSensitive(data, "switches", caseSensitive = false) -> JGOOrientationType.OT_SWITCHES
            else -> JGOOrientationType.OT_PORTRAIT
        }

        /**
         * Get the JGOOrientationType for an ordinal, falling back to OT_PORTRAIT when out of range
         */
        @JvmStatic
        fun valueOf(index: Int): JGOOrientationType =
            if (index >= 0 && index < JGOOrientationType.values().size) JGOOrientationType.values()[index]
            else JGOOrientationType.OT_PORTRAIT
    }
}
