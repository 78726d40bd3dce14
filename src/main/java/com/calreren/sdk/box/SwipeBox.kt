/*
 * Box that keeps the swipe-left and swipe-right action arrays read from its JSON and hands them
 * out through getters. On destroy it first removes itself from the SceneNavigator singleton and
 * then runs the base destroy.
 */
package com.calreren.sdk.box

import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.parsers.JsonParser
import org.json.simple.JSONArray

class SwipeBox(parameters: JGOBox.BoxParameters) : BaseBox(parameters) {
    private val swipeLeftActionHandler: JSONArray?
    private val swipeRightActionHandler: JSONArray?

    override fun destroy() {
        // Removing the box happens before super.destroy, while the box is still intact.
        val singleton = SceneNavigator.getInstance()
        singleton.removeSwipeBox(this)
        super.destroy()
    }

    init {
        swipeLeftActionHandler = JsonParser.getArray(parameters.json, "swipeLeftActionHandler")
        swipeRightActionHandler = JsonParser.getArray(parameters.json, "swipeRightActionHandler")
    }

    /**
     * Returns the swipe-left action handler.
     */
    fun getSwipeLeftActions(): JSONArray? {
        return swipeLeftActionHandler
    }

    /**
     * Returns the swipe-right action handler.
     */
    fun getSwipeRightActions(): JSONArray? {
        return swipeRightActionHandler
    }
}
