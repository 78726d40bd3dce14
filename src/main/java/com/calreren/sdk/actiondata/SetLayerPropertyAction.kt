/*
 * Sets one attribute on a target box when run. Box, property name and value come either from
 * explicit arguments or from action tokens. Both routes feed a LayerPropertySource, so execute,
 * the description and equality work the same way for either. The action completes in the queue
 * whether or not the update happens.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGONode
import com.calreren.sdk.box.params.JGONodeAttributeKey

class SetLayerPropertyAction private constructor(
    box: JGOBox,
    private val source: LayerPropertySource
) : ActionData(box, JGOActionType.AT_SET_LAYER_PROPERTY) {
    constructor(params: ADParameters)
        : this(params.box, DynamicParams(params))

    constructor(
        box: JGOBox,
        targetBox: JGOBox?,
        property: String?,
        value: Any?
    ) : this(box, StaticParams(targetBox, property, value))

    /**
     * Built once at construction from the source, so typeName shows the values as they were then.
     */
    private val description = "SET_LAYER_PROPERTY>," +
        "mTargetBox=${source.getBox()}," +
        "mProperty=${source.getProperty()}," +
        "mValue=${source.getValue()}"

    override fun execute(context: ActionContext) {
        val box = source.getBox()
        // A property name that maps to no key yields NONE, which skips the update below.
        val key = JGONodeAttributeKey.fromName(source.getProperty())
        val value = source.getValue()
        if (box != null && !box.isDestroyed && key != JGONodeAttributeKey.NONE && value != null) {
            JGONode.updateBoxAttributeWithValue(box, key, value)
        }
        // Reached on every path, including skipped updates.
        context.actionQueue.complete(this)
    }

    override val typeName get() = description

    private interface LayerPropertySource {
        fun getBox(): JGOBox?
        fun getProperty(): String?
        fun getValue(): Any?
    }

    /**
     * Sources compare by their data-class fields; for token-built sources that means ADParameters
     * equality, which compares tokens only.
     */
    override fun equals(other: Any?): Boolean {
        return this === other ||
            other is SetLayerPropertyAction && source == other.source && super.equals(other)
    }

    private data class StaticParams(
        private val targetBox: JGOBox?,
        private val property: String?,
        private val value: Any?
    ) : LayerPropertySource {
        override fun getBox() = targetBox
        override fun getProperty() = property
        override fun getValue() = value
    }

    /**
     * Reads all three values once when built: parameter 0 (token 1) is the target box, parameter 1
     * the property name, and parameter 2 the raw object value.
     */
    private data class DynamicParams(private val params: ADParameters) : LayerPropertySource {
        private val box = params.getBoxAt(0)
        private val property = params.getStringAt(1)
        private val value = params.getObject(2)

        override fun getBox() = box
        override fun getProperty() = property
        override fun getValue() = value
    }

    companion object {
        private val TAG = SetLayerPropertyAction::class.java.simpleName
    }
}
