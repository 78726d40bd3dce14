/*
 * Turns a JSON token array into a concrete ActionData. The array is wrapped in ADParameters, the
 * parsed action type picks the subclass, and the caller's cause type is then stamped onto the
 * result. collectNames reads the same kind of array only to gather the scene and tray names it
 * refers to, without building an action.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONArray

class ActionFactory {
    fun create(
        sourceBox: JGOBox,
        array: JSONArray?,
        causeType: JGOCauseType
    ): ActionData? {
        // A null array yields no action rather than an error.
        if (array == null) return null
        val params = ADParameters(sourceBox, array, causeType)
        // The when has no else branch, so every JGOActionType entry needs a branch here. The
        // trailing ?.also sets causeType on every non-null result, including the subclasses that
        // do not receive params.
        return when (params.actionType) {
            // These types produce no action from JSON. AdjustBoundsAction, for instance, is built
            // directly from a box.
            JGOActionType.AT_NONE,
            JGOActionType.AT_REPLACE_REPLICATOR,
            JGOActionType.AT_ADJUST_BOUNDS,
            JGOActionType.AT_ADJUST_UI,
            JGOActionType.AT_UPDATE_IMAGE_DIMENSION,
            JGOActionType.AT_UPDATE_TEXT_DIMENSION -> null
            JGOActionType.AT_HTTP -> UrlAction(params)
            JGOActionType.AT_EMAIL -> MailtoAction(params)
            JGOActionType.AT_TEL -> JGOADExternalDialer(params)
            JGOActionType.AT_SMS -> SmsAction(params)
            JGOActionType.AT_OPEN_APP -> JGOADExternalApp(params)
            JGOActionType.AT_FACEBOOK_CONNECT -> AnalyticsAction(params)
            JGOActionType.AT_SHARE -> ShareAction(params)
            // These two constructors take the raw box and array and parse the tokens themselves.
            // ChangeTrayAction reads tokens 1 and 2.
            JGOActionType.AT_TOGGLE_TRAY -> TrayAction(sourceBox, array, causeType)
            JGOActionType.AT_CHANGE_TRAY -> ChangeTrayAction(sourceBox, array, causeType)
            JGOActionType.AT_CLOSE_TRAY -> ResetAction(params)
            JGOActionType.AT_LOGOUT -> LogoutAction(params)
            JGOActionType.AT_CARD_SCAN -> CardScanAction(params)
            JGOActionType.AT_QR_SCAN -> QrScanAction(params)
            // Four types share FormAction, which must tell them apart by actionType.
            JGOActionType.AT_SUBMIT_FORM,
            JGOActionType.AT_SHOW_ERROR_MESSAGE,
            JGOActionType.AT_SHOW_SPINNER,
            JGOActionType.AT_SHOW_MESSAGE -> FormAction(params)
            JGOActionType.AT_TRIGGER_SUBMIT -> TriggerSubmitAction(params)
            JGOActionType.AT_ANIMATE -> JGOADAnimate(params)
            JGOActionType.AT_EXPANDO -> JGOADExpando(params)
            JGOActionType.AT_NAVIGATE_BACK -> JGONavigateBack(params)
            JGOActionType.AT_REPLACE_ROOT_SCENE,
            JGOActionType.AT_REPLACE_PARENT_SCENE,
            JGOActionType.AT_REPLACE_INCLUDE -> NavigationAction(params)
            JGOActionType.AT_REFRESH_SCENE -> RefreshSceneAction(params)
            JGOActionType.AT_REFRESH_VARIABLE -> RefreshVariablesAction(params)
            JGOActionType.AT_SET_VARIABLE -> JGOADSetVariable(params)
            JGOActionType.AT_SET_LAYER_PROPERTY -> SetLayerPropertyAction(params)
            JGOActionType.AT_MARK_CONTENT_READ -> MarkContentReadAction(params)
            JGOActionType.AT_PROMPT_FOR_SERVICES -> SplitStringsAction(params)
            JGOActionType.AT_INVOKE_HANDLER -> KeyedAction(params)
            JGOActionType.AT_LIST_PICKER -> ListPickerAction(params)
            JGOActionType.AT_DATE_PICKER -> JGOADDatePicker(params)
            JGOActionType.AT_FINGERPRINT -> PassThroughAction(params)
            JGOActionType.AT_VOICE -> VoiceAction(params)
            JGOActionType.AT_ADD_TO_CALENDAR -> JGOADAddToCalendar(params)
            JGOActionType.AT_MAX_BRIGHTNESS -> BrightnessAction(params)
            JGOActionType.AT_OPEN_SETTINGS -> OpenAppSettingsAction(params)
            JGOActionType.AT_EXIT -> BackAction(params)
            // Connect and disconnect both map to GtConnectAction.
            JGOActionType.AT_GT_CONNECT,
            JGOActionType.AT_GT_DISCONNECT -> GtConnectAction(params)
            JGOActionType.AT_IGT_CONNECT -> IgtAction(params)
            JGOActionType.AT_IGT_DISCONNECT -> IgtUnsetAction(params)
            JGOActionType.AT_KEYPR_INIT_KEY -> KeyprEnableAction(params)
            JGOActionType.AT_KEYPR_UNLOCK -> KeyprDisableAction(params)
            JGOActionType.AT_OPENKEY_UNLOCK -> OpenKeyAction(params)
            JGOActionType.AT_CHANGE_PROPERTY -> ChangePropertyAction(params)
            JGOActionType.AT_UNITY -> UnityAction(params)
            JGOActionType.AT_COCOS2D -> CocosAction(params)
            JGOActionType.AT_PAUSE_SDK -> PauseCalrerenAction(params)
            JGOActionType.AT_PLAY_VIDEO -> PlayVideoAction(params)
            JGOActionType.AT_PLAY_AUDIO -> JGOADPlayAudio(params)
        }?.also { it.causeType = causeType }
    }

    /**
     * Appends each distinct name found in the tokens. Passing null for a list skips collecting
     * into that list.
     */
    fun collectNames(
        tokens: JSONArray,
        sceneNames: MutableList<String>?,
        trayNames: MutableList<String>?
    ) {
        // Token 0 holds the action type string.
        when (JGOActionType.getActionType(JsonParser.getStringAt(tokens, 0))) {
            JGOActionType.AT_REPLACE_ROOT_SCENE,
            JGOActionType.AT_REPLACE_PARENT_SCENE,
            JGOActionType.AT_REPLACE_INCLUDE -> {
                // A scene target is added to both lists. For example, target "home" not yet
                // present is added to each, and a second "home" adds nothing.
                val target = NavigationAction.getStringAttribute(null, tokens)
                if (!target.isNullOrEmpty()) {
                    if (sceneNames != null && !sceneNames.contains(target)) {
                        sceneNames.add(target)
                    }
                    if (trayNames != null && !trayNames.contains(target)) {
                        trayNames.add(target)
                    }
                }
            }
            // Close-tray tokens are read with TrayAction's attribute reader, although create maps
            // AT_CLOSE_TRAY to ResetAction.
            JGOActionType.AT_TOGGLE_TRAY,
            JGOActionType.AT_CLOSE_TRAY -> {
                // The tray name is taken as text before the duplicate check.
                val trayName = ValueConverter.asString(TrayAction.createAttribute(null, tokens).value)
                // Null or empty names are skipped.
                if (!trayName.isNullOrEmpty() && trayNames != null && !trayNames.contains(trayName)) {
                    trayNames.add(trayName)
                }
            }
            else -> {}
        }
    }
}
