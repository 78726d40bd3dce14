package com.calreren.sdk.box

import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.util.Callback

/** Forwards property updates to the box environment. */
internal class PropertyForwarder(private val model: BoxEnvironment) : Callback<JGOProperty> {
    override fun onData(data: JGOProperty) {
        // Every property change goes to updateSmsKeyword.
        model.updateSmsKeyword(data)
    }
}
