package com.calreren.sdk.box

import com.calreren.sdk.parsers.JsonParser
import org.json.simple.JSONArray

/**
 * A box that holds an inline actionHandler.
 */
class PullBox(parameters: JGOBox.BoxParameters) : BaseBox(parameters) {
    /**
     * Null when the JSON has no "actionHandler" array.
     */
    val actionHandler: JSONArray? = JsonParser.getArray(parameters.json, "actionHandler")
}
