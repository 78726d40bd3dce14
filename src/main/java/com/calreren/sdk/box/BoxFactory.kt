/*
 * Builds the concrete box for one scene JSON node by reading its "type" string and picking the
 * matching subclass. Every subclass gets the same bundled parameters, which hold the scene, the
 * raw JSON and the parent box.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.parsers.JsonParser
import org.json.simple.JSONObject

internal object BoxFactory {
    @JvmStatic
    fun createBox(sceneInst: SceneInstance, parentBox: JGOBox?, json: JSONObject?): JGOBox {
        // The json may be null; it is placed into the parameters as given, and the parent box
        // comes in this same bundle.
        val params = JGOBox.BoxParameters(sceneInst, json, parentBox)
        val boxType = JGOBoxType.getBoxType(JsonParser.getString(json, "type"))
        // This when is used as an expression and has no else branch, so it must name every
        // JGOBoxType value, and a new type needs a branch here. Some types map to classes with
        // other names: TEXTAREA builds a DefaultBox and HIDDENFIELD builds a FormFieldBoxImpl.
        return when (boxType) {
            JGOBoxType.BOX -> JGOBox(params)
            JGOBoxType.INCLUDE -> IncludeBox(params)
            JGOBoxType.ANNULUS -> AnnulusBox(params)
            JGOBoxType.GRADIENT -> JGOGradientBox(params)
            JGOBoxType.HIDDENFIELD -> FormFieldBoxImpl(params)
            JGOBoxType.IMAGE -> JGOImageBox(params)
            JGOBoxType.PULL -> PullBox(params)
            JGOBoxType.REPLICATOR -> JGOReplicatorBox(params)
            JGOBoxType.SHAKE -> ShakeBox(params)
            JGOBoxType.HW_BTN -> HardwareButtonBox(params)
            JGOBoxType.SUBMITBUTTON -> FormSubmitBox(params)
            JGOBoxType.SWIPE -> SwipeBox(params)
            JGOBoxType.TEXT -> TextBox(params)
            JGOBoxType.TEXTAREA -> DefaultBox(params)
            JGOBoxType.TEXTFIELD -> EditTextBox(params)
            JGOBoxType.TIMER -> TimerBox(params)
            JGOBoxType.WEBVIEW -> WebViewBox(params)
            JGOBoxType.FLEX -> FlexBox(params)
        }
    }
}
