/*
 * Submit box that reads four action arrays and a requirePIN flag from its JSON when it is built.
 * The flag is kept as a node attribute so it can be looked up and reassigned through findAttribute
 * and setAttributeValue, just like the attributes the base class handles. isPinRequired reads the
 * attribute's current value, so a later assignment changes it.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONArray

class FormSubmitBox(parameters: JGOBox.BoxParameters) : BaseFormFieldBox(parameters) {
    private val onError: JSONArray?
    val onFailure: JSONArray?
    val onSubmit: JSONArray?
    val onSuccess: JSONArray?
    private val requirePinAttribute: JGONodeAttribute

    init {
        onError = JsonParser.getArray(parameters.json, "onError")
        onFailure = JsonParser.getArray(parameters.json, "onFailure")
        onSubmit = JsonParser.getArray(parameters.json, "onSubmit")
        onSuccess = JsonParser.getArray(parameters.json, "onSuccess")

        // The starting value is the JSON requirePIN entry converted with
        // ValueConverter.asBooleanOrFalse.
        requirePinAttribute =
            JGONodeAttribute.createAttribute(
                this,
                JGONodeAttributeKey.FORMFIELDBOX_SUBMIT_REQUIREPIN,
                ValueConverter.asBooleanOrFalse(JsonParser.getValue(parameters.json, "requirePIN"))
            )
    }

    /**
     * Only FORMFIELDBOX_SUBMIT_REQUIREPIN is handled here; every other key goes to the base class,
     * and setAttributeValue below routes keys the same way.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): ParamValueReader? = when (attrKey) {
        JGONodeAttributeKey.FORMFIELDBOX_SUBMIT_REQUIREPIN -> requirePinAttribute
        else -> super.findAttribute(attrKey)
    }

    override fun setAttributeValue(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            JGONodeAttributeKey.FORMFIELDBOX_SUBMIT_REQUIREPIN -> requirePinAttribute.assignValue(value)
            else -> super.setAttributeValue(attrKey, value)
        }
    }

    /**
     * onError is private, and this getter exposes it read-only under another name.
     */
    val onErrorActions: JSONArray?
        get() = onError
    val isPinRequired: Boolean
        get() = ValueConverter.asBooleanOrFalse(requirePinAttribute.value)
}
