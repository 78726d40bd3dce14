/*
 * Reads five gradient settings from the box JSON (angle, start and end color, start and end
 * opacity) and turns them into values a renderer can use. Each getter re-reads its attribute on
 * every call, so a value written through setAttributeValue shows up on the next read; nothing is
 * cached. Colors are parsed with a fallback of opaque white for the start and opaque black for the
 * end. The matching opacity, taken as 0..1 and scaled to 0..255, then replaces the alpha byte.
 * findAttribute and setAttributeValue route the same five keys to these attributes and pass every
 * other key to JGOBox.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeKey.GRADIENTBOX_ANGLE
import com.calreren.sdk.box.params.JGONodeAttributeKey.GRADIENTBOX_END_COLOR
import com.calreren.sdk.box.params.JGONodeAttributeKey.GRADIENTBOX_END_OPACITY
import com.calreren.sdk.box.params.JGONodeAttributeKey.GRADIENTBOX_START_COLOR
import com.calreren.sdk.box.params.JGONodeAttributeKey.GRADIENTBOX_START_OPACITY
import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.util.ColorUtils
import com.calreren.sdk.util.ValueConverter
import java.util.Locale

/** A box used to render a colored gradient (technically is this a gradient "Box"? */
class JGOGradientBox(parameters: JGOBox.BoxParameters) : JGOBox(parameters) {
    enum class Angle {
        GRADIENT_ANGLE_UP,
        GRADIENT_ANGLE_DOWN,
        GRADIENT_ANGLE_LEFT,
        GRADIENT_ANGLE_RIGHT,
        GRADIENT_ANGLE_TOPLEFT_BOTTOMRIGHT,
        GRADIENT_ANGLE_BOTTOMLEFT_TOPRIGHT,
        GRADIENT_ANGLE_TOPRIGHT_BOTTOMLEFT,
        GRADIENT_ANGLE_BOTTOMRIGHT_TOP_LEFT;

        companion object {
            /** Converts the string representation of the angle into an Angle instance */
            fun fromString(angle: String?): Angle {
                // Lowercasing with Locale.US keeps matching stable whatever the device locale. For
                // example, "LtrDesc" becomes "ltrdesc" and maps to
                // GRADIENT_ANGLE_TOPLEFT_BOTTOMRIGHT. Null or any unlisted string falls through to
                // DOWN.
                when (angle?.lowercase(Locale.US)) {
                    "up" -> return GRADIENT_ANGLE_UP
                    "down" -> return GRADIENT_ANGLE_DOWN
                    "left" -> return GRADIENT_ANGLE_LEFT
                    "right" -> return GRADIENT_ANGLE_RIGHT
                    "ltrdesc" -> return GRADIENT_ANGLE_TOPLEFT_BOTTOMRIGHT
                    "ltrasc" -> return GRADIENT_ANGLE_BOTTOMLEFT_TOPRIGHT
                    "rtldesc" -> return GRADIENT_ANGLE_TOPRIGHT_BOTTOMLEFT
                    "rtlasc" -> return GRADIENT_ANGLE_BOTTOMRIGHT_TOP_LEFT
                }
                // default to down
                return GRADIENT_ANGLE_DOWN
            }
        }
    }

    // Angle of the gradient
    private val angleAttribute =
        JGONodeAttribute.createAttributeFromJson(this, GRADIENTBOX_ANGLE, parameters.json)
    /**
     * The angle is re-parsed from the raw attribute on each access, so an unknown value reads as
     * DOWN rather than failing.
     */
    val angle: Angle
        get() = Angle.fromString(ValueConverter.asString(angleAttribute.value))

    // startColor
    //
    // The gradient is drawn from the [start..end] in the direction specified
    // by the gradient angle.
    private val startColorAttribute =
        JGONodeAttribute.createAttributeFromJson(this, GRADIENTBOX_START_COLOR, parameters.json)

    private val startColor: String?
        get() = ValueConverter.asString(startColorAttribute.value)

    // startOpacity
    //
    private val startOpacityAttribute =
        JGONodeAttribute.createAttributeFromJson(this, GRADIENTBOX_START_OPACITY, parameters.json)

    private val startOpacity: Double
        get() = ValueConverter.asDouble(startOpacityAttribute.value)


    /** Gets the start color as ARGB, with the start opacity applied as alpha */
    val startColorWithOpacity: Int
        get() {
            val startColor = startColor
            // 0xFFFFFFFF (opaque white) is the fallback handed to the parser for the start color.
            val colorComponent = ColorUtils.parseColorOrDefault(startColor, 0xFFFFFFFF.toInt())
            // setAlphaComponent replaces only the alpha byte. Opacity 0.5 gives 127.5, which toInt
            // truncates to 127 (0x7F). androidx throws IllegalArgumentException when the result is
            // outside 0..255, for example for an opacity of 1.2 (306).
            return androidx.core.graphics.ColorUtils.setAlphaComponent(colorComponent, (startOpacity * 0xFF).toInt())
        }

    // endColor
    //
    // The gradient is drawn from the [start..end] in the direction specified
    // by the gradient angle
    private val endColorAttribute =
        JGONodeAttribute.createAttributeFromJson(this, GRADIENTBOX_END_COLOR, parameters.json)

    private val endColor: String?
        get() = ValueConverter.asString(endColorAttribute.value)

    // endOpacity
    //
    private val endOpacityAttribute =
        JGONodeAttribute.createAttributeFromJson(this, GRADIENTBOX_END_OPACITY, parameters.json)

    private val endOpacity: Double
        get() = ValueConverter.asDouble(endOpacityAttribute.value)

    /**
     * Mirrors startColorWithOpacity but falls back to opaque black (0xFF000000). An end opacity of
     * 0.0 yields a fully transparent color whatever the parsed RGB.
     */
    fun getEndColorWithOpacity(): Int {
        val endColor = endColor
        val colorComponent = ColorUtils.parseColorOrDefault(endColor, 0xFF000000.toInt())
        return androidx.core.graphics.ColorUtils.setAlphaComponent(colorComponent, (endOpacity * 0xFF).toInt())
    }

    /**
     * Only these five keys are answered locally; lookups for shared box attributes reach JGOBox
     * through the else branch.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): ParamValueReader? {
        when (attrKey) {
            GRADIENTBOX_ANGLE -> return angleAttribute
            GRADIENTBOX_START_COLOR -> return startColorAttribute
            GRADIENTBOX_START_OPACITY -> return startOpacityAttribute
            GRADIENTBOX_END_COLOR -> return endColorAttribute
            GRADIENTBOX_END_OPACITY -> return endOpacityAttribute
            else -> return super.findAttribute(attrKey)
        }
    }

    override fun setAttributeValue(attrKey: JGONodeAttributeKey, value: Any?) {
        // Once destroyed, every write is dropped, including writes for keys the superclass would
        // otherwise handle.
        if (isDestroyed) {
            return
        }

        when (attrKey) {
            GRADIENTBOX_ANGLE -> angleAttribute.assignValue(value)
            GRADIENTBOX_START_COLOR -> startColorAttribute.assignValue(value)
            GRADIENTBOX_START_OPACITY -> startOpacityAttribute.assignValue(value)
            GRADIENTBOX_END_COLOR -> endColorAttribute.assignValue(value)
            GRADIENTBOX_END_OPACITY -> endOpacityAttribute.assignValue(value)
            else -> super.setAttributeValue(attrKey, value)
        }
    }
}
