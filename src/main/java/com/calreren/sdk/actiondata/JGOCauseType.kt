/*
 * Lists what triggered an action and maps each cause to the name used for it in reports. Unlike
 * the action-type table, this one maps from enum constant to string.
 */
package com.calreren.sdk.actiondata

enum class JGOCauseType {
    CT_UNKNOWN,
    CT_APP_LAUNCH,
    CT_BUTTON_PRESS,
    CT_FORCE_UPGRADE,
    CT_ORIENTATION,
    CT_PREVIEW,
    CT_FORM,
    CT_PULL_TO_REFRESH,
    CT_PUSH,
    CT_SERVER,
    CT_SWIPE_LEFT,
    CT_SWIPE_RIGHT,
    CT_SHAKE,
    CT_TAPCENTIVE,
    CT_TIMER_FIRED,
    CT_TTL,
    CT_VOICE,
    CT_UNITY,
    CT_URL_SCHEME,
    CT_WEBVIEW;

    companion object {
        /**
         * Every constant, including CT_UNKNOWN, gets an entry in the init block below.
         */
        private val sCauseTypeMappings = hashMapOf<JGOCauseType, String>()

        init {
            // Some names differ from the constants: CT_APP_LAUNCH is "start", CT_PULL_TO_REFRESH
            // is "pull" and CT_TIMER_FIRED is "timer_fire".
            sCauseTypeMappings[CT_APP_LAUNCH] = "start"
            sCauseTypeMappings[CT_BUTTON_PRESS] = "button_press"
            sCauseTypeMappings[CT_FORCE_UPGRADE] = "force_upgrade"
            sCauseTypeMappings[CT_ORIENTATION] = "orientation"
            sCauseTypeMappings[CT_PREVIEW] = "preview"
            sCauseTypeMappings[CT_PULL_TO_REFRESH] = "pull"
            sCauseTypeMappings[CT_PUSH] = "push"
            sCauseTypeMappings[CT_SERVER] = "server"
            sCauseTypeMappings[CT_FORM] = "form"
            sCauseTypeMappings[CT_SWIPE_LEFT] = "swipe_left"
            sCauseTypeMappings[CT_SWIPE_RIGHT] = "swipe_right"
            sCauseTypeMappings[CT_SHAKE] = "shake"
            sCauseTypeMappings[CT_TAPCENTIVE] = "tapcentive"
            sCauseTypeMappings[CT_TIMER_FIRED] = "timer_fire"
            sCauseTypeMappings[CT_TTL] = "ttl"
            sCauseTypeMappings[CT_VOICE] = "voice"
            sCauseTypeMappings[CT_UNITY] = "unity"
            sCauseTypeMappings[CT_URL_SCHEME] = "url_scheme"
            sCauseTypeMappings[CT_WEBVIEW] = "webview"
            sCauseTypeMappings[CT_UNKNOWN] = "unknown"
        }

        @JvmStatic
        fun getCauseName(causeType: JGOCauseType): String {
            val name: String? = sCauseTypeMappings[causeType]
            // The "unknown" fallback is only reached for a constant added without a matching entry
            // above.
            return if (name != null) name else "unknown"
        }
    }
}
