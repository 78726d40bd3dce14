/*
 * Box whose JSON actionHandler array is captured in the init block into a nullable,
 * never-reassigned property. On destroy, the box is cleared from the SceneNavigator singleton
 * through clearShakeBox.
 */
package com.calreren.sdk.box

import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.parsers.JsonParser
import org.json.simple.JSONArray

/**
 * Holds the action handler array parsed from the box JSON.
 */
class ShakeBox(parameters: JGOBox.BoxParameters) : BaseBox(parameters) {
    val actionHandler: JSONArray?

    init {
        actionHandler = JsonParser.getArray(parameters.json, "actionHandler")
    }

    override fun destroy() {
        // Unregisters from the navigator before base teardown so no shake event reaches a
        // destroyed box.
        val singleton = SceneNavigator.getInstance()
        singleton.clearShakeBox(this)
        super.destroy()
    }
}
