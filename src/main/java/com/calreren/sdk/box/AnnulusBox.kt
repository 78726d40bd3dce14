/*
 * Defines a box node for a ring shape. Its eight attributes (animate-changes, arc, color, end and
 * start cap rounding, radius, start angle, thickness) are built from the box's JSON at
 * construction. findAttribute serves them to lookups, setAttributeValue updates them, and the
 * typed getters read them back with fixed fallback defaults. Changes to arc and start angle go
 * through the shared animation manager instead of being assigned. Changes to radius or thickness
 * re-resolve the bounds, because those two feed the outer diameter that OuterDiameterEvaluator
 * computes.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGOExpressionType
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.box.params.TypedParam
import com.calreren.sdk.box.params.withDefault
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.util.NumberUtils
import com.calreren.sdk.util.ValueConverter

internal class AnnulusBox(parameters: JGOBox.BoxParameters) : JGOBox(parameters) {
    private val animateChangesAttribute
            = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.ANNULUSBOX_ANIMATE_CHANGES, parameters.json)
    val arcAttribute
            = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.ANNULUSBOX_ARC, parameters.json)
    private val colorAttribute
            = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.ANNULUSBOX_COLOR, parameters.json)
    private val endCapRoundingAttribute
            = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.ANNULUSBOX_END_CAP_ROUNDING, parameters.json)
    /**
     * radiusAttribute and thicknessAttribute are not private because OuterDiameterEvaluator reads
     * them through the node it is given.
     */
    val radiusAttribute
            = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.ANNULUSBOX_RADIUS, parameters.json)
    val startAngleAttribute
            = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.ANNULUSBOX_START_ANGLE, parameters.json)
    private val startCapRoundingAttribute
            = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.ANNULUSBOX_START_CAP_ROUNDING, parameters.json)
    val thicknessAttribute
            = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.ANNULUSBOX_THICKNESS, parameters.json)

    /**
     * Only the four numeric geometry attributes (arc, radius, start angle, thickness) are wrapped
     * with withDefault, so a lookup of one of them carries its fallback. Color, cap rounding and
     * animate-changes are returned as stored, and unknown keys go to the base class.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): ParamValueReader? {
        return when (attrKey) {
            JGONodeAttributeKey.ANNULUSBOX_ANIMATE_CHANGES -> animateChangesAttribute
            JGONodeAttributeKey.ANNULUSBOX_ARC -> arcAttribute.withDefault(DEFAULT_ARC)
            JGONodeAttributeKey.ANNULUSBOX_COLOR -> colorAttribute
            JGONodeAttributeKey.ANNULUSBOX_END_CAP_ROUNDING -> endCapRoundingAttribute
            JGONodeAttributeKey.ANNULUSBOX_RADIUS -> radiusAttribute.withDefault(DEFAULT_RADIUS)
            JGONodeAttributeKey.ANNULUSBOX_START_ANGLE -> startAngleAttribute.withDefault(DEFAULT_START_ANGLE)
            JGONodeAttributeKey.ANNULUSBOX_START_CAP_ROUNDING -> startCapRoundingAttribute
            JGONodeAttributeKey.ANNULUSBOX_THICKNESS -> thicknessAttribute.withDefault(DEFAULT_THICKNESS)
            else -> super.findAttribute(attrKey)
        }
    }

    override fun setAttributeValue(attrKey: JGONodeAttributeKey, value: Any?) {
        if (this.isDestroyed) {
            return // don't allow updates to a destroyed box
        }
        when (attrKey) {
            JGONodeAttributeKey.ANNULUSBOX_ANIMATE_CHANGES -> animateChangesAttribute.assignValue(value)
            // Arc and start angle are not stored here. The value is converted to a double and
            // handed to the animation manager instead. Every other annulus key is assigned
            // immediately.
            JGONodeAttributeKey.ANNULUSBOX_ARC, JGONodeAttributeKey.ANNULUSBOX_START_ANGLE -> 
                ServiceContainer.container.animationManager.animateNodeAttribute(this, attrKey, ValueConverter.asDouble(value))
            JGONodeAttributeKey.ANNULUSBOX_COLOR -> colorAttribute.assignValue(value)
            JGONodeAttributeKey.ANNULUSBOX_END_CAP_ROUNDING -> endCapRoundingAttribute.assignValue(value)
            JGONodeAttributeKey.ANNULUSBOX_START_CAP_ROUNDING -> startCapRoundingAttribute.assignValue(value)
            JGONodeAttributeKey.ANNULUSBOX_RADIUS -> radiusAttribute.assignValue(value)
            JGONodeAttributeKey.ANNULUSBOX_THICKNESS -> thicknessAttribute.assignValue(value)
            else -> super.setAttributeValue(attrKey, value)
        }
    }

    /**
     * Unlike the other numeric getters, this one has no default fallback and returns the converted
     * double as it is.
     */
    val animateChanges: Double
        get() = ValueConverter.asDouble(animateChangesAttribute.value)

    /**
     * If NumberUtils.isValid rejects the stored arc, this returns 360.0. Radius (11.0), start
     * angle (0.0) and thickness (5.0) follow the same pattern.
     */
    val arc: Double
        get() {
            val value = ValueConverter.asDouble(arcAttribute.value)
            return if (!NumberUtils.isValid(value)) DEFAULT_ARC else value
        }

    val color: String?
        get() = ValueConverter.asString(colorAttribute.value)

    val radius: Double
        get() {
            val value = ValueConverter.asDouble(radiusAttribute.value)
            return if (!NumberUtils.isValid(value)) DEFAULT_RADIUS else value
        }

    val startAngle: Double
        get() {
            val value = ValueConverter.asDouble(startAngleAttribute.value)
            return if (!NumberUtils.isValid(value)) DEFAULT_START_ANGLE else value
        }

    val thickness: Double
        get() {
            val value = ValueConverter.asDouble(thicknessAttribute.value)
            return if (!NumberUtils.isValid(value)) DEFAULT_THICKNESS else value
        }

    val isEndCapRounding: Boolean
        get() = ValueConverter.asBooleanOrFalse(endCapRoundingAttribute.value)

    val isStartCapRounding: Boolean
        get() = ValueConverter.asBooleanOrFalse(startCapRoundingAttribute.value)

    /**
     * Radius and thickness are the two inputs of OuterDiameterEvaluator, so a change to either
     * re-resolves the bounds dimensions before the base class reacts. Other keys go straight to
     * super.
     */
    override fun onAttributeChanged(attr: JGONodeAttribute) {
        if (attr.key == JGONodeAttributeKey.ANNULUSBOX_RADIUS || attr.key == JGONodeAttributeKey.ANNULUSBOX_THICKNESS) {
            bounds.resolveDimensions()
        }
        super.onAttributeChanged(attr)
    }

    /**
     * Evaluates the outer diameter as 2*(radius+thickness)
     */
    object OuterDiameterEvaluator : TypedParam {
        /**
         * The outer diameter is read from the raw attributes, with the same invalid-value
         * fallback the getters apply. For example, radius 11 and thickness 5 give 2 * (11 + 5) =
         * 32.
         */
        override fun getType() = JGOExpressionType.AUTO

        /**
         * Assumes the attribute belongs to an AnnulusBox, since the cast fails for any other node.
         * Each input falls back on its own, so an invalid radius with thickness 3 gives 2 * (11 +
         * 3) = 28.
         */
        override fun parse(attr: JGONodeAttribute, context: ParseContext): Any? {
            val annulus = attr.node as AnnulusBox
            val radius = ValueConverter.asDouble(annulus.radiusAttribute.read(context))
            val thickness = ValueConverter.asDouble(annulus.thicknessAttribute.read(context))
            return 2.0 * (
                    (if (!NumberUtils.isValid(radius)) DEFAULT_RADIUS else radius) +
                    (if (!NumberUtils.isValid(thickness)) DEFAULT_THICKNESS else thickness)
            )
        }
    }

    /**
     * These defaults serve both the withDefault wrappers in findAttribute and the getters'
     * invalid-value fallback, so changing one changes both paths.
     */
    companion object {
        private const val DEFAULT_START_ANGLE = 0.0
        private const val DEFAULT_THICKNESS = 5.0
        private const val DEFAULT_RADIUS = 11.0
        private const val DEFAULT_ARC = 360.0
    }
}
