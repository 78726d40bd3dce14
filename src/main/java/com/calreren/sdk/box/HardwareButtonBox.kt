/*
 * Box that holds the actionHandler array read from its JSON into a nullable val, so the array is
 * captured once at construction and never reassigned.
 */
package com.calreren.sdk.box

import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.parsers.JsonParser
import org.json.simple.JSONArray

class HardwareButtonBox(parameters: JGOBox.BoxParameters) : BaseBox(parameters) {
    val actionHandler: JSONArray? =
        JsonParser.getArray(parameters.json, "actionHandler")

    /**
     * Unregisters this box from the SceneNavigator action handlers before the base teardown runs.
     */
    override fun destroy() {
        SceneNavigator.getInstance().clearHwButtonBox(this)
        super.destroy()
    }
}
