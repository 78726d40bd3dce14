/*
 * Lists every action kind and maps the lowercase wire names found in scene data to those kinds.
 * The companion fills a name-to-type table once, when it is initialised. getActionType then
 * resolves names by exact lookup, falling back to AT_NONE.
 */
package com.calreren.sdk.actiondata

/**
 * Constant order fixes each ordinal, so reordering changes ordinal() and compareTo results for any
 * code that relies on them.
 */
enum class JGOActionType {
    /**
     * AT_NONE has no wire name; it is only the fallback result of getActionType.
     */
    AT_NONE,
    AT_REPLACE_ROOT_SCENE,
    AT_REPLACE_PARENT_SCENE,
    AT_REPLACE_INCLUDE,
    AT_REPLACE_REPLICATOR,
    AT_NAVIGATE_BACK,
    AT_REFRESH_SCENE,
    AT_REFRESH_VARIABLE,
    AT_SET_VARIABLE,
    AT_SET_LAYER_PROPERTY,
    AT_LOGOUT,
    AT_MARK_CONTENT_READ,
    AT_SUBMIT_FORM,
    AT_TRIGGER_SUBMIT,
    AT_SHOW_SPINNER,
    AT_SHOW_ERROR_MESSAGE,
    AT_SHOW_MESSAGE,
    AT_HTTP,
    AT_TEL,
    AT_EMAIL,
    AT_SMS,
    AT_OPEN_APP,
    AT_FACEBOOK_CONNECT,
    AT_SHARE,
    AT_TOGGLE_TRAY,
    AT_CLOSE_TRAY,
    AT_CHANGE_TRAY,
    AT_PROMPT_FOR_SERVICES,
    AT_INVOKE_HANDLER,
    AT_EXPANDO,
    AT_ANIMATE,
    AT_ADJUST_BOUNDS,
    AT_ADJUST_UI,
    AT_UPDATE_IMAGE_DIMENSION,
    AT_UPDATE_TEXT_DIMENSION,
    AT_QR_SCAN,
    AT_CARD_SCAN,
    AT_UNITY,
    AT_COCOS2D,
    AT_VOICE,
    AT_FINGERPRINT,
    AT_PAUSE_SDK,
    AT_LIST_PICKER,
    AT_DATE_PICKER,
    AT_ADD_TO_CALENDAR,
    AT_MAX_BRIGHTNESS,
    AT_OPEN_SETTINGS,
    AT_EXIT,
    AT_GT_CONNECT,
    AT_GT_DISCONNECT,
    AT_IGT_CONNECT,
    AT_IGT_DISCONNECT,
    AT_KEYPR_INIT_KEY,
    AT_KEYPR_UNLOCK,
    AT_OPENKEY_UNLOCK,
    AT_CHANGE_PROPERTY,
    AT_PLAY_VIDEO,
    AT_PLAY_AUDIO;

    companion object {
        /**
         * Keyed by exact, case-sensitive wire strings. A constant with no entry here can never be
         * produced by getActionType.
         */
        private val sActionTypeMappings = hashMapOf<String, JGOActionType>()

        /**
         * Runs once when the companion is initialised, before the first lookup. The map is not
         * written anywhere else afterwards.
         */
        init {
            // Each entry maps one wire name to one constant. A repeated key would silently replace
            // the earlier mapping, because HashMap assignment overwrites.
            sActionTypeMappings["replace_root_scene"] = AT_REPLACE_ROOT_SCENE
            sActionTypeMappings["replace_parent_scene"] = AT_REPLACE_PARENT_SCENE
            sActionTypeMappings["replace_include"] = AT_REPLACE_INCLUDE
            sActionTypeMappings["replace_replicator"] = AT_REPLACE_REPLICATOR
            sActionTypeMappings["navigate_back"] = AT_NAVIGATE_BACK
            sActionTypeMappings["refresh_scene"] = AT_REFRESH_SCENE
            sActionTypeMappings["refresh_variable"] = AT_REFRESH_VARIABLE
            sActionTypeMappings["set_variable"] = AT_SET_VARIABLE
            sActionTypeMappings["set_layer_property"] = AT_SET_LAYER_PROPERTY
            sActionTypeMappings["logout"] = AT_LOGOUT
            sActionTypeMappings["mark_content_read"] = AT_MARK_CONTENT_READ
            sActionTypeMappings["submit_form"] = AT_SUBMIT_FORM
            sActionTypeMappings["trigger_submit"] = AT_TRIGGER_SUBMIT
            sActionTypeMappings["show_spinner"] = AT_SHOW_SPINNER
            sActionTypeMappings["show_error_message"] = AT_SHOW_ERROR_MESSAGE
            sActionTypeMappings["show_message"] = AT_SHOW_MESSAGE
            sActionTypeMappings["http"] = AT_HTTP
            sActionTypeMappings["tel"] = AT_TEL
            sActionTypeMappings["email"] = AT_EMAIL
            sActionTypeMappings["sms"] = AT_SMS
            sActionTypeMappings["open_app"] = AT_OPEN_APP
            sActionTypeMappings["facebook_connect"] = AT_FACEBOOK_CONNECT
            sActionTypeMappings["share"] = AT_SHARE
            sActionTypeMappings["toggle_tray"] = AT_TOGGLE_TRAY
            sActionTypeMappings["close_tray"] = AT_CLOSE_TRAY
            sActionTypeMappings["change_tray"] = AT_CHANGE_TRAY
            sActionTypeMappings["prompt_for_services"] = AT_PROMPT_FOR_SERVICES
            sActionTypeMappings["invoke_handler"] = AT_INVOKE_HANDLER
            sActionTypeMappings["expando"] = AT_EXPANDO
            sActionTypeMappings["animate"] = AT_ANIMATE
            sActionTypeMappings["adjust_bounds"] = AT_ADJUST_BOUNDS
            sActionTypeMappings["adjust_ui"] = AT_ADJUST_UI
            // The wire names for the two dimension updates, "update_image_natural_size" and
            // "update_text_size", also differ from the enum names.
            sActionTypeMappings["update_image_natural_size"] = AT_UPDATE_IMAGE_DIMENSION
            sActionTypeMappings["update_text_size"] = AT_UPDATE_TEXT_DIMENSION
            sActionTypeMappings["qr_scan"] = AT_QR_SCAN
            sActionTypeMappings["card_scan"] = AT_CARD_SCAN
            sActionTypeMappings["unity"] = AT_UNITY
            sActionTypeMappings["cocos2d"] = AT_COCOS2D
            sActionTypeMappings["voice"] = AT_VOICE
            sActionTypeMappings["fingerprint"] = AT_FINGERPRINT
            // The wire names differ from the enum names here: "pause_calreren", "select_item",
            // "pick_date" and "maximize_brightness".
            sActionTypeMappings["pause_calreren"] = AT_PAUSE_SDK
            sActionTypeMappings["select_item"] = AT_LIST_PICKER
            sActionTypeMappings["pick_date"] = AT_DATE_PICKER
            sActionTypeMappings["add_to_calendar"] = AT_ADD_TO_CALENDAR
            sActionTypeMappings["maximize_brightness"] = AT_MAX_BRIGHTNESS
            sActionTypeMappings["open_settings"] = AT_OPEN_SETTINGS
            sActionTypeMappings["exit"] = AT_EXIT
            sActionTypeMappings["gt_connect"] = AT_GT_CONNECT
            sActionTypeMappings["gt_disconnect"] = AT_GT_DISCONNECT
            sActionTypeMappings["igt_connect"] = AT_IGT_CONNECT
            sActionTypeMappings["igt_disconnect"] = AT_IGT_DISCONNECT
            sActionTypeMappings["keypr_init_key"] = AT_KEYPR_INIT_KEY
            sActionTypeMappings["keypr_unlock"] = AT_KEYPR_UNLOCK
            sActionTypeMappings["openkey_unlock"] = AT_OPENKEY_UNLOCK
            sActionTypeMappings["change_property"] = AT_CHANGE_PROPERTY
            sActionTypeMappings["play_video"] = AT_PLAY_VIDEO
            sActionTypeMappings["play_audio"] = AT_PLAY_AUDIO
        }

        // Looks up the action type by its wire name; unknown or empty names map to AT_NONE
        @JvmStatic
        fun getActionType(name: String?): JGOActionType {
            // For example, "tel" gives AT_TEL, while "TEL" and "telephone" give AT_NONE because
            // they have no exact key.
            return if (!name.isNullOrEmpty()) sActionTypeMappings[name] ?: AT_NONE else AT_NONE
        }
    }
}
