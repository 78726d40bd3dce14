package com.calreren.sdk.util

import android.graphics.Color
import com.calreren.sdk.box.JGOBox

/**
 *  * This is a helper object to manipulate and parsing colors.
 */
object ColorUtils {

    /**
     * Creates a color int from a self-defined string. Supports both RGB and RGBA Hex formats.
     * If string is empty or invalid, then the default color will be set.
     *
     * @param colorString - the color string
     * @param defaultColor - default color to display if string is empty or invalid
     * @return RBG or ARGB color
     */
    @JvmStatic
    fun parseColorOrDefault(colorString: String?, defaultColor: Int): Int {
        // A null or empty string returns defaultColor without parsing.
        var colorString = colorString ?: return defaultColor
        if (colorString.isEmpty()) {
            return defaultColor
        }

        // Any color that specifies Alpha, needs to have the color written in a particular order
        // in order to be parsed correctly by the built in method
        if (colorString.length == 9 && colorString.startsWith("#")) {
            // The input is given as RGBA, we need to send in as ARGB
            val alpha = colorString.substring(7)
            // For example, #11223344 becomes #44112233, which moves alpha 44 in front of RGB
            // 112233.
            val rgb = colorString.substring(1, 7)
            colorString = "#$alpha$rgb"
        }

        return try {
            // Other lengths go to the platform parser unchanged. Anything it rejects gives
            // defaultColor.
            Color.parseColor(colorString)
        } catch (e: IllegalArgumentException) {
            defaultColor
        }
    }

    @JvmStatic
    fun blendColors(bgColor: Int, fgColor: Int): Int {
        return try {
            androidx.core.graphics.ColorUtils.compositeColors(fgColor, bgColor)
        } catch (e: IllegalArgumentException) {
            bgColor
        }
    }

    @JvmStatic
    fun getBoxColor(box: JGOBox): Int {
        val color = box.resolveFgColor()
        // A missing or unparsable foreground colour falls back to black.
        return ColorUtils.parseColorOrDefault(color, Color.BLACK)
    }
}
