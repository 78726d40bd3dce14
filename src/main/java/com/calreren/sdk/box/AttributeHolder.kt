/*
 * Lets a type expose attributes through a single key lookup; the setter and the value-source
 * accessor both go through getAttribute.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.ParamValueReader

/**
 * Exposes node attributes by key.
 */
interface AttributeHolder {
    /**
     * Does nothing when getAttribute returns null for the key.
     */
    fun setAttribute(attrKey: JGONodeAttributeKey, value: Any?) {
        getAttribute(attrKey)?.assignValue(value)
    }

    fun getValueSource(attrKey: JGONodeAttributeKey): ParamValueReader? {
        return getAttribute(attrKey)
    }

    fun getAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute?
}
