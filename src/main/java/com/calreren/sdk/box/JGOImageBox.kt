/*
 * Models an image node whose natural width, height, aspect ratio, zoom flag, source, position,
 * size and repeat mode are stored as node attributes, most of them read from the box's JSON at
 * construction. On creation the source is resolved to a URL. If the scene's data store already
 * records a size for that URL, the natural size is set and a bitmap cache entry is acquired, and
 * destroy releases that same key. The aspect ratio is recomputed as width over height whenever
 * setWidth or setHeight changes a value. Repeat, position and size strings are parsed on demand
 * into the nested enums, each with a default for empty or unknown input.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.ui.view.ImageBoxView
import com.calreren.sdk.util.ValueConverter
import com.calreren.sdk.util.JsonEquality

class JGOImageBox(parameters: JGOBox.BoxParameters) : JGOBox(parameters) {
    // Backed by attributes
    val imageRepeat: String get() = ValueConverter.asString(imageRepeatAttr.value) ?: ""
    /**
     * Like imageRepeat above, a missing value reads as an empty string rather than null. These
     * getters run only when read, so they may refer to attribute fields declared further down,
     * which a property initializer could not.
     */
    val imagePositionValue: String get() = ValueConverter.asString(imagePositionAttr.value) ?: ""
    /**
     * Unlike the attributes below, the natural size and ratio are created without the JSON, so
     * they start unset until setWidth, setHeight or setSource fills them.
     */
    private val naturalWidthAttr = JGONodeAttribute.createAttribute(this, JGONodeAttributeKey.IMAGEBOX_NATURAL_WIDTH)
    private val naturalHeightAttr = JGONodeAttribute.createAttribute(this, JGONodeAttributeKey.IMAGEBOX_NATURAL_HEIGHT)
    private val naturalAspectRatioAttr = JGONodeAttribute.createAttribute(this, JGONodeAttributeKey.IMAGEBOX_NATURAL_ASPECT_RATIO)
    private val zoomableAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.IMAGEBOX_ZOOMABLE,
        parameters.json)
    private val imageSourceAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.IMAGEBOX_IMAGE_SOURCE,
        parameters.json)
    /**
     * Keeps null when no source is set, unlike the string getters that fall back to an empty
     * string.
     */
    val source: String? get() = ValueConverter.asString(imageSourceAttr.value)
    /**
     * An empty or unrecognised repeat string maps to IMAGEREPEAT_NONE, which makes hasRepeat
     * false.
     */
    val imageRepeatEnum: ImageRepeat get() = ImageRepeat.getImageRepeat(imageRepeat)
    /**
     * JvmName keeps the Java getter as hasRepeat() instead of getHasRepeat().
     */
    @get:JvmName("hasRepeat")
    val hasRepeat: Boolean get() = imageRepeatEnum != ImageRepeat.IMAGEREPEAT_NONE
    private val imagePositionAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.IMAGEBOX_IMAGE_POSITION,
        parameters.json)
    private val imageSizeAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.IMAGEBOX_IMAGE_SIZE,
        parameters.json)
    val imageSizeValue: String get() = ValueConverter.asString(imageSizeAttr.value) ?: ""
    private val imageRepeatAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.IMAGEBOX_IMAGE_REPEAT,
        parameters.json)

    /**
     * Counts as loaded as soon as either the width or the height of the bounds is resolved, not
     * only when both are.
     */
    override fun isLoaded(): Boolean = bounds.width.isResolved || bounds.height.isResolved
    val isZoomable: Boolean get() = ValueConverter.asBooleanOrFalse(zoomableAttr.value)
    // Normalized key acquired in the cache by setSource, if any.
    private var acquiredUri: String? = null

    /**
     * Must stay below every attribute field and acquiredUri. Kotlin runs initializers in textual
     * order, so an earlier init would see unset attributes, or have acquiredUri reset to null by
     * its own initializer afterwards.
     */
    init {
        setSource(ValueConverter.asString(imageSourceAttr.value))
    }

    private fun setRatio(ratio: Double) {
        naturalAspectRatioAttr.setValue(ratio)
    }

    /**
     * Stores the natural height and recomputes the ratio as the stored width over the new height,
     * or 1.0 when the new height is zero or negative. An unchanged height returns before the ratio
     * is touched. Example: with width 400 stored, setHeight(200) gives 400 / 200 = 2.0.
     */
    fun setHeight(height: Int) {
        if (naturalHeightAttr.intValue == height) {
            return
        }
        naturalHeightAttr.setValue(height)
        val intVal = ValueConverter.asInt(naturalWidthAttr.value)
        var ratio = 1.0
        if (height > 0) {
            ratio = intVal.toDouble() / height
        }
        setRatio(ratio)
    }

    /**
     * Mirror of setHeight: the ratio is the new width over the stored height, or 1.0 while no
     * positive height is stored. A width set before any height therefore yields a provisional 1.0
     * that a later setHeight replaces.
     */
    fun setWidth(width: Int) {
        if (naturalWidthAttr.intValue == width) {
            return
        }
        naturalWidthAttr.setValue(width)
        val intVal = ValueConverter.asInt(naturalHeightAttr.value)
        var ratio = 1.0
        if (intVal > 0) {
            ratio = width.toDouble() / intVal
        }
        setRatio(ratio)
    }

    /**
     * The guard skips all teardown, including the cache release, for a node already marked
     * destroyed.
     */
    override fun destroy() {
        if (isDestroyed) {
            return
        }
        super.destroy()
        // The cast assumes any attached view is an ImageBoxView. The flag is set only after the
        // base teardown has run.
        view?.let { (it as ImageBoxView).dontReloadScene = true }
        // Balances the acquire in setSource by releasing the same normalized key. Nothing is
        // released when the source was empty or had no recorded size, as nothing was acquired.
        acquiredUri?.let { ServiceContainer.container.bitmapCache.release(it) }
    }

    // Takes the natural size from the scene's known image sizes, when one is recorded for the source
    private fun setSource(toString: String?) {
        // Null or empty sources skip the size lookup and the cache acquire, but the attribute is
        // still assigned at the end.
        if (!toString.isNullOrEmpty()) {
            val normalizedURI = UrlBuilder.resolveUrl(toString)
            val size = scene.dataStore.getImageSize(normalizedURI)
            // With no recorded size, the natural size stays unset and nothing is acquired, so
            // acquiredUri stays null and destroy releases nothing.
            if (size != null) {
                setSize(size[0], size[1])
                ServiceContainer.container.bitmapCache.acquire(normalizedURI)
                acquiredUri = normalizedURI
            }
        }

        // Stores the raw string as given, while the cache key is the resolved URL.
        imageSourceAttr.setValue(toString)
    }

    /**
     * Both setters recompute the ratio, so whichever one last changes a value settles it. From 0 x
     * 0, setSize(400, 200) gives 1.0 after setWidth, since no height is stored yet, and then 400 /
     * 200 = 2.0 after setHeight.
     */
    fun setSize(width: Int, height: Int) {
        setWidth(width)
        setHeight(height)
    }

    /**
     * Maps each image-box key to its attribute object and leaves every other key to the base
     * class. Keep this list in step with setAttributeValue.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey) : ParamValueReader? {
        return when (attrKey) {
            JGONodeAttributeKey.IMAGEBOX_IMAGE_POSITION -> imagePositionAttr
            JGONodeAttributeKey.IMAGEBOX_IMAGE_SIZE -> imageSizeAttr
            JGONodeAttributeKey.IMAGEBOX_IMAGE_REPEAT -> imageRepeatAttr
            JGONodeAttributeKey.IMAGEBOX_NATURAL_WIDTH -> naturalWidthAttr
            JGONodeAttributeKey.IMAGEBOX_NATURAL_HEIGHT -> naturalHeightAttr
            JGONodeAttributeKey.IMAGEBOX_NATURAL_ASPECT_RATIO -> naturalAspectRatioAttr
            JGONodeAttributeKey.IMAGEBOX_ZOOMABLE -> zoomableAttr
            JGONodeAttributeKey.IMAGEBOX_IMAGE_SOURCE -> imageSourceAttr

            // Handle all common attributes
            else -> super.findAttribute(attrKey)
        }
    }

    /**
     * Writes straight into the attribute through assignValue. A natural width or height set here
     * does not pass through setWidth or setHeight, so the ratio is not recomputed. A source set
     * here does not call setSource, so no size lookup or cache acquire takes place.
     */
    override fun setAttributeValue(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            JGONodeAttributeKey.IMAGEBOX_IMAGE_POSITION -> imagePositionAttr.assignValue(value)
            JGONodeAttributeKey.IMAGEBOX_IMAGE_SIZE -> imageSizeAttr.assignValue(value)
            JGONodeAttributeKey.IMAGEBOX_IMAGE_REPEAT -> imageRepeatAttr.assignValue(value)
            JGONodeAttributeKey.IMAGEBOX_NATURAL_WIDTH -> naturalWidthAttr.assignValue(value)
            JGONodeAttributeKey.IMAGEBOX_NATURAL_HEIGHT -> naturalHeightAttr.assignValue(value)
            JGONodeAttributeKey.IMAGEBOX_NATURAL_ASPECT_RATIO -> naturalAspectRatioAttr.assignValue(value)
            JGONodeAttributeKey.IMAGEBOX_ZOOMABLE -> zoomableAttr.assignValue(value)
            JGONodeAttributeKey.IMAGEBOX_IMAGE_SOURCE -> imageSourceAttr.assignValue(value)

            // Handle all common attributes
            else -> super.setAttributeValue(attrKey, value)
        }
    }

    // -----------------------------------------------------------------------//
    // ImageRepeat
    //----------------------------------------------------------------------- //
    enum class ImageRepeat {

        IMAGEREPEAT_NONE,
        IMAGEREPEAT_REPEAT_X,
        IMAGEREPEAT_REPEAT_Y,
        IMAGEREPEAT_REPEAT;

        companion object {

            @JvmStatic
            fun getImageRepeat(repeat: String?): ImageRepeat {
                // Null or empty input, and any string matching none of the three keywords, gives
                // IMAGEREPEAT_NONE.
                if (repeat.isNullOrEmpty()) {
                    return IMAGEREPEAT_NONE
                }

                return if (JsonEquality.equalsCaseSensitive(repeat, "repeat-x", false)) {
                    IMAGEREPEAT_REPEAT_X
                } else if (JsonEquality.equalsCaseSensitive(repeat, "repeat-y", false)) {
                    IMAGEREPEAT_REPEAT_Y
                } else if (JsonEquality.equalsCaseSensitive(repeat, "repeat", false)) {
                    IMAGEREPEAT_REPEAT
                } else {
                    IMAGEREPEAT_NONE
                }
            }
        }
    }

    // -----------------------------------------------------------------------//
    // ImagePosition
    //----------------------------------------------------------------------- //
    enum class ImagePosition {

        IMAGEPOSITION_LEFT_TOP,
        IMAGEPOSITION_TOP,
        IMAGEPOSITION_RIGHT_TOP,
        IMAGEPOSITION_LEFT,
        IMAGEPOSITION_CENTER,
        IMAGEPOSITION_RIGHT,
        IMAGEPOSITION_LEFT_BOTTOM,
        IMAGEPOSITION_BOTTOM,
        IMAGEPOSITION_RIGHT_BOTTOM,
        IMAGEPOSITION_CENTER_TOP,
        IMAGEPOSITION_CENTER_BOTTOM,
        IMAGEPOSITION_LEFT_CENTER,
        IMAGEPOSITION_CENTER_CENTER,
        IMAGEPOSITION_RIGHT_CENTER;

        companion object {

            /**
             * Keys are matched exactly as written, so a reordered or differently spaced string
             * such as "top left" is not found.
             */
            private val sPositionMappings = HashMap<String, ImagePosition>()

            init {
                sPositionMappings["left top"] =
                        IMAGEPOSITION_LEFT_TOP
                sPositionMappings["top"] = IMAGEPOSITION_TOP
                sPositionMappings["right top"] =
                        IMAGEPOSITION_RIGHT_TOP
                sPositionMappings["left"] = IMAGEPOSITION_LEFT
                sPositionMappings["center"] = IMAGEPOSITION_CENTER
                sPositionMappings["right"] = IMAGEPOSITION_RIGHT
                sPositionMappings["left bottom"] =
                        IMAGEPOSITION_LEFT_BOTTOM
                sPositionMappings["bottom"] =
                        IMAGEPOSITION_BOTTOM
                sPositionMappings["right bottom"] =
                        IMAGEPOSITION_RIGHT_BOTTOM
                sPositionMappings["center top"] =
                        IMAGEPOSITION_CENTER_TOP
                sPositionMappings["center bottom"] =
                        IMAGEPOSITION_CENTER_BOTTOM
                sPositionMappings["left center"] =
                        IMAGEPOSITION_LEFT_CENTER
                sPositionMappings["center center"] =
                        IMAGEPOSITION_CENTER_CENTER
                sPositionMappings["right center"] =
                        IMAGEPOSITION_RIGHT_CENTER
            }

            @JvmStatic
            fun getImagePosition(position: String?): ImagePosition {
                if (position.isNullOrEmpty()) {
                    return IMAGEPOSITION_LEFT_TOP
                }

                // Unknown keys and null or empty input both fall back to IMAGEPOSITION_LEFT_TOP.
                return sPositionMappings[position] ?: IMAGEPOSITION_LEFT_TOP
            }
        }
    }

    // -----------------------------------------------------------------------//
    // ImageSize
    //----------------------------------------------------------------------- //
    enum class ImageSize {
        IMAGESIZE_AUTO,
        IMAGESIZE_COVER,
        IMAGESIZE_CONTAIN,
        IMAGESIZE_STRETCH;

        companion object {

            @JvmStatic
            fun getImageSize(size: String?): ImageSize {
                // Null, empty and unmatched strings all give IMAGESIZE_AUTO.
                if (size.isNullOrEmpty()) {
                    return IMAGESIZE_AUTO
                }

                return if (JsonEquality.equalsCaseSensitive(size, "cover", false)) {
                    IMAGESIZE_COVER
                } else if (JsonEquality.equalsCaseSensitive(size, "contain", false)) {
                    IMAGESIZE_CONTAIN
                } else if (JsonEquality.equalsCaseSensitive(size, "stretch", false)) {
                    IMAGESIZE_STRETCH
                } else {
                    IMAGESIZE_AUTO
                }
            }
        }
    }

    override fun toString(): String {
        // Formats the source attribute object itself, so the text inside the parentheses is
        // whatever that object's toString returns.
        return String.format("imageBox(%s)", imageSourceAttr)
    }
}
