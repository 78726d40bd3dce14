/*
 * Lists the kinds of event that can be reported, pairing each with the label it is reported under
 * and a flag for diagnostic events. Converting a constant to text gives that label, not the
 * constant's name.
 */
package com.calreren.sdk.report

/**
 * Types of events which can be reported.
 */
enum class JGOReportEventType private constructor(val label: String, val isDebugEvent: Boolean = false) {
    /**
     * Constants given only a label take the default isDebugEvent of false; only the DEBUG_
     * constants below pass true.
     */
    APP_START("start"),
    APP_STOP("stop"),
    APP_CRASH("crash"),
    SCENE_CHANGE("scene_change"),
    SCENE_VIEW_TIME("scene_view"),
    SCENE_LOAD_TIME("scene_load"),
    LIST_VIEW_TIME("list_view"),
    LOGIN("login"),
    LOGOUT("logout"),
    PUSH("push"),
    LOCATION("location"),
    BEACON_ENTER("beacon_enter"),
    BEACON_EXIT("beacon_exit"),
    BEACON_TRIGGER("beacon_trigger"),
    FENCE_ENTER("fence_enter"),
    FENCE_EXIT("fence_exit"),
    FENCE_TRIGGER("fence_trigger"),
    WEBVIEW("webview"),
    BUTTON_PRESS("button_press"),
    BACKKEY_PRESS("backkey_press"),
    TIMER_FIRE("timer_fire"),
    PULL("pull"),
    SCAN("scan"),
    SHAKE("shake"),
    SWIPE_LEFT("swipe_left"),
    SWIPE_RIGHT("swipe_right"),
    MENU("menu"),
    MARK_CONTENT_READ("mark_content_read"),
    URL_SCHEME("url_scheme"),
    MAILTO("mailto"),
    TEL("tel"),
    SMS("sms"),
    HTTP("http"),
    FACEBOOK_CONNECT("facebook_connect"),
    SHARE("share"),
    SHARE_FACEBOOK("facebook"),
    SHARE_TWITTER("twitter"),
    SHARE_EMAIL("email"),
    /**
     * Uses the same label as SMS, so a label alone cannot tell these two constants apart.
     */
    SHARE_SMS("sms"),
    UNITY("unity"),
    TAPCENTIVE("tapcentive"),
    USB("usb"),
    GT_BT_CON("gt_bt_connect"),
    GT_BT_DIS("gt_bt_disconnect"),
    GT_USB_CON("gt_usb_connect"),
    GT_USB_DIS("gt_usb_disconnect"),
    GT_WATCH_CON("gt_watch_connect"),
    GT_WATCH_DIS("gt_watch_disconnect"),
    // Generic events
    ERROR("error"),
    INFO("info"),
    // Debug/Diagnostic events
    DEBUG_GENERIC_INFO("other", true),
    /**
     * Shares the label "error" with ERROR; only isDebugEvent being true separates the two.
     */
    DEBUG_GENERIC_ERROR("error", true),
    DEBUG_START_SCENE("start_scene", true),
    DEBUG_FORM("form", true),
    DEBUG_STARTUP("startup", true),
    DEBUG_UUID("uuid", true),
    DEBUG_LOCAL_SCENE_CHANGE("local_scene_change", true),
    DEBUG_LOCAL_SCENE_LOAD("local_scene_load", true),
    DEBUG_BEACON_INFO("beacon_info", true),
    DEBUG_LOCATION_INFO("location_info", true),
    DEBUG_FENCE_INFO("fence_info", true),
    DEBUG_UNITY_INFO("unity_info", true),
    DEBUG_MEMORY_ERROR("memory_error", true);

    /**
     * String templates and concatenation get the label, e.g. APP_START gives "start", while name
     * and valueOf still use the constant name "APP_START".
     */
    override fun toString(): String {
        return label
    }
}
