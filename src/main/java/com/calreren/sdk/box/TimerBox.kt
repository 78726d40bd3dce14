/*
 * Drives a timer from duration and repeat attributes read from the box JSON, plus a done-handler
 * array taken once from the "doneHandler" key. Any change to duration or repeat asks the scene's
 * box manager to add or restart the timer. destroy unregisters the timer before the base teardown
 * runs. Repeat counts below 1 are read as 1, both through findAttribute and through
 * getRepeatCount.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.ConvertedAttribute
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONArray

class TimerBox(boxParameters: JGOBox.BoxParameters) : BaseBox(boxParameters) {
    private val duration = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.TIMERBOX_DURATION,
        boxParameters.json
    )
    private val repeat = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.TIMERBOX_REPEAT,
        boxParameters.json
    )
    /**
     * Read only at construction, and no attribute key writes it. It is exposed as nullable through
     * doneActions.
     */
    private val doneHandler = JsonParser.getArray(boxParameters.json, "doneHandler")

    override fun findAttribute(key: JGONodeAttributeKey): ParamValueReader? {
        return when (key) {
            JGONodeAttributeKey.TIMERBOX_DURATION -> duration
            JGONodeAttributeKey.TIMERBOX_REPEAT -> ConvertedAttribute(
                repeat,
                REPEAT_CONVERTER
            )
            else -> super.findAttribute(key)
        }
    }

    override fun setAttributeValue(attrKey: JGONodeAttributeKey, v: Any?) {
        if (isDestroyed) {
            return
        }

        when (attrKey) {
            JGONodeAttributeKey.TIMERBOX_DURATION -> duration.assignValue(v)
            JGONodeAttributeKey.TIMERBOX_REPEAT -> repeat.assignValue(v)
            else -> super.setAttributeValue(attrKey, v)
        }
    }

    override fun destroy() {
        // The early return keeps a second destroy from removing the timer again.
        if (isDestroyed) {
            return
        }
        scene.sceneLoader.boxManager.removeTimerFor(this)
        super.destroy()
    }

    val doneActions: JSONArray? get() = doneHandler

    // Duration in milliseconds; non-positive durations fall back to one second
    fun getDurationMillis(): Int {
        val seconds: Double = ValueConverter.asDouble(duration.value)
        // Example: 2.5 seconds gives 2500, and 0 or -3 gives 1000. A value of 0.0015 gives 1,
        // since toInt truncates.
        return ((if (seconds <= 0) 1.0 else seconds) * 1000).toInt()
    }

    fun getRepeatCount(): Int {
        return TimerBox.REPEAT_CONVERTER(
            repeat.value
        )
    }

    override fun onAttributeChanged(attr: JGONodeAttribute) {
        when (attr.key) {
            JGONodeAttributeKey.TIMERBOX_DURATION, JGONodeAttributeKey.TIMERBOX_REPEAT -> {
                scene.sceneLoader.boxManager.addOrRestartTimer(this)
            }
            else -> super.onAttributeChanged(attr)
        }
    }

    companion object {
        /**
         * Shared by findAttribute and getRepeatCount, so both report the same count. For example,
         * 0 or -2 become 1, and 3 stays 3.
         */
        private val REPEAT_CONVERTER = { x: Any? ->
            val value = ValueConverter.asInt(x)
            if (value <= 0) 1 else value
        }
    }
}
