/*
 * Wraps the notification-type enum and maps a stored integer code back to a value.
 */
package com.calreren.sdk.unity

/**
 * Holds the Unity notification type, which the settings store keeps by its code.
 */
class JGOUnityEventsObserver {
    enum class UnityNotificationType(val code: Int) {
        /**
         * NONE is the only value, so every code, known or not, maps to NONE.
         */
        NONE(0);

        companion object {
            /**
             * An unknown code gives NONE.
             */
            @JvmStatic
            fun getNotificationTypeFromCode(code: Int): UnityNotificationType =
                values().firstOrNull { it.code == code } ?: NONE
        }
    }
}
