/*
 * Displays one image box's picture. loadImage resolves the source and takes the bitmap from the
 * cache, from the network as raw bytes for GIFs, or from the image loader. The companion's
 * showBitmapFor then records the URL, sets the box's natural size for fresh downloads and posts
 * the display. applyScaleType maps the box's size value to a scale type; for natural size, the
 * position value drives a translate matrix that is rebuilt on every layout. applyBitmap turns a
 * repeating box's bitmap into a tiled background, and setCorners fills the radii that onDraw clips
 * to.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.android.volley.Request
import com.calreren.sdk.box.JGOImageBox
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.box.params.RoundedCornerAttributes
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.network.BytesRequest
import com.calreren.sdk.util.ValueConverter

/**
 * Shows the image of an image box: loads its source, places it by the box's position, size and
 * repeat values and clips it to the box's rounded corners.
 */
internal class ImageBoxView(context: Context) : ImageView(context) {
    /**
     * Set once the box is destroyed; an image arriving later no longer changes the box's natural
     * size.
     */
    var dontReloadScene: Boolean = false

    /**
     * URL of the image last passed to showBitmapFor, or null. loadImage skips a source that
     * resolves to it, and destroy clears it so the same source loads again.
     */
    private var loadedUrl: String? = null
    private var position = JGOImageBox.ImagePosition.IMAGEPOSITION_LEFT_TOP
    /**
     * True only in the natural-size case. Otherwise updatePositionMatrix does nothing and the
     * scale type's own placement stays.
     */
    private var positioned = false
    /**
     * Eight values, an x and a y radius per corner, in the order Path.addRoundRect reads them.
     */
    private val cornerRadii = FloatArray(8)
    private var hasCorners = false
    private val clipPath = Path()

    fun setCorners(corners: RoundedCornerAttributes) {
        // The order is top-left, top-right, bottom-right, bottom-left, matching addRoundRect. Each
        // value is truncated to whole dp before conversion, so 4.7 becomes 4.
        val radii = listOf(
            corners.topLeftCornerAttribute, corners.topRightCornerAttribute,
            corners.bottomRightCornerAttribute, corners.bottomLeftCornerAttribute
        ).map { Dimens.dpToPx(ValueConverter.asDouble(it.value).toInt()).toFloat() }
        // Corner i fills slots 2i and 2i+1, so the bottom-left radius lands in slots 6 and 7 and
        // every corner is circular.
        radii.forEachIndexed { i, r ->
            cornerRadii[i * 2] = r
            cornerRadii[i * 2 + 1] = r
        }
        // The radii are kept even when this is false; onDraw then skips the clip.
        hasCorners = corners.hasRoundedCorners
        invalidate()
    }

    fun applyImagePosition(box: JGOImageBox) {
        position = JGOImageBox.ImagePosition.getImagePosition(box.imagePositionValue)
        applyScaleType(box)
    }

    fun applyScaleType(box: JGOImageBox) {
        // Reset first, so a box leaving natural size is no longer re-positioned at the next
        // layout.
        positioned = false
        scaleType = when (JGOImageBox.ImageSize.getImageSize(box.imageSizeValue)) {
            JGOImageBox.ImageSize.IMAGESIZE_COVER -> ScaleType.CENTER_CROP
            JGOImageBox.ImageSize.IMAGESIZE_CONTAIN -> ScaleType.FIT_CENTER
            JGOImageBox.ImageSize.IMAGESIZE_STRETCH -> ScaleType.FIT_XY
            // Natural size: the image keeps its pixels and is placed by the position value.
            else -> {
                positioned = true
                ScaleType.MATRIX
            }
        }
        // Takes effect at once only when a drawable is already shown; otherwise onLayout applies
        // it later.
        updatePositionMatrix()
    }

    /**
     * Loads the box's source: from the bitmap cache when it holds it, else from the network (GIFs
     * as raw bytes). An empty source clears the image.
     */
    fun loadImage(box: JGOImageBox) {
        val source = box.source
        if (source.isNullOrEmpty()) {
            loadedUrl = null
            setImageDrawable(null)
            return
        }
        val url = UrlBuilder.resolveUrl(source)
        // Skipping a URL already recorded avoids a second fetch and a second setSize while the
        // first result is still being posted.
        if (url == loadedUrl) {
            return
        }
        val services = ServiceContainer.container
        val cached = services.bitmapCache.getBitmap(url)
        if (cached != null) {
            // useCache is true here, so showBitmapFor leaves the box's size as it is.
            showBitmapFor(this, url, cached, true, box)
        } else if (url.lowercase().endsWith(".gif")) {
            services.network.addRequest(
                BytesRequest(url, ByteArrayResponseListener<Any>(this, url), UrlErrorListener(url), Request.Priority.NORMAL)
            )
        } else {
            services.imageLoader.loadBitmap(url, BitmapResponseListener<Any>(this, url, false), NoOpErrorListener.INSTANCE)
        }
    }

    /**
     * A repeating box tiles the bitmap instead of scaling it; returns true when it did so. A null
     * bitmap re-applies the repeat to the bitmap already shown.
     */
    fun applyBitmap(bitmap: Bitmap?): Boolean {
        // With no bound image box, nothing is tiled.
        val box = imageBoxOf(this) ?: return false
        // Falls back to the shown drawable's bitmap. A view without a BitmapDrawable, for example
        // after tiling has cleared it, returns false.
        val shown = bitmap ?: (drawable as? BitmapDrawable)?.bitmap ?: return false
        val tileX = when (box.imageRepeatEnum) {
            JGOImageBox.ImageRepeat.IMAGEREPEAT_REPEAT, JGOImageBox.ImageRepeat.IMAGEREPEAT_REPEAT_X -> Shader.TileMode.REPEAT
            else -> null
        }
        val tileY = when (box.imageRepeatEnum) {
            JGOImageBox.ImageRepeat.IMAGEREPEAT_REPEAT, JGOImageBox.ImageRepeat.IMAGEREPEAT_REPEAT_Y -> Shader.TileMode.REPEAT
            else -> null
        }
        if (tileX == null && tileY == null) {
            // Only a re-apply sets the current bitmap again; a bitmap passed in is not set here.
            if (bitmap == null && drawable is BitmapDrawable) {
                setImageBitmap(shown)
            }
            return false
        }
        val tiled = BitmapDrawable(resources, shown)
        // An axis without repeat uses CLAMP, which extends the bitmap's edge pixels. With
        // REPEAT_X, for example, tiles run across while the last row fills downward.
        tiled.setTileModeXY(tileX ?: Shader.TileMode.CLAMP, tileY ?: Shader.TileMode.CLAMP)
        // The drawable is cleared so the image is not drawn over the tiled background.
        setImageDrawable(null)
        background = tiled
        return true
    }

    /**
     * A zoomable box shows its image scaled by a matrix that starts at the image's natural size.
     */
    fun bind(box: JGOImageBox) {
        scaleType = ScaleType.MATRIX
        // An identity matrix shows the image unscaled at the top-left until the matrix is changed.
        imageMatrix = Matrix()
        loadImage(box)
    }

    fun destroy() {
        loadedUrl = null
        setImageDrawable(null)
        // Also drops a tiled background, so nothing of the old image stays visible.
        background = null
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Width and height are known only after layout, so the position matrix is recomputed here;
        // before layout both are 0.
        updatePositionMatrix()
    }

    override fun onDraw(canvas: Canvas) {
        if (hasCorners) {
            // Rebuilt on every draw from the current size, so the clip follows resizes without
            // extra state.
            clipPath.reset()
            clipPath.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadii, Path.Direction.CW)
            // The clip limits what super.onDraw paints, which is the image drawable.
            canvas.clipPath(clipPath)
        }
        super.onDraw(canvas)
    }

    /**
     * Moves an image shown at its natural size to the edge or centre the position value names.
     */
    private fun updatePositionMatrix() {
        val d = drawable ?: return
        if (!positioned) return
        val name = position.name
        // Free space is negative when the image is larger than the view. RIGHT or BOTTOM then
        // shifts the image left or up so that its far edge stays in view.
        val freeX = (width - d.intrinsicWidth).toFloat()
        val freeY = (height - d.intrinsicHeight).toFloat()
        // Matches substrings of the enum name, and a name with neither RIGHT nor LEFT centres.
        // Example: width 300 and image 100 give freeX 200; RIGHT yields 200, LEFT 0, centre 100.
        val dx = when {
            name.contains("RIGHT") -> freeX
            name.contains("LEFT") -> 0f
            else -> freeX / 2
        }
        val dy = when {
            name.contains("BOTTOM") -> freeY
            name.contains("TOP") -> 0f
            else -> freeY / 2
        }
        // Offsets are rounded to whole pixels, so a centre offset of 100.5 becomes 101.
        imageMatrix = Matrix().apply { setTranslate(Math.round(dx).toFloat(), Math.round(dy).toFloat()) }
    }

    companion object {
        @JvmStatic
        fun imageBoxOf(view: View): JGOImageBox? = BoxViewBinding.boxOf(view) as? JGOImageBox

        /**
         * Shows a downloaded bitmap and records the image's natural size on the box.
         */
        @JvmStatic
        fun showBitmapFor(view: ImageBoxView, cacheKey: String, bitmap: Bitmap, useCache: Boolean, imageBox: JGOImageBox) {
            // Recorded before the post, so a loadImage for the same URL in between returns early.
            view.loadedUrl = cacheKey
            // Only fresh downloads for a box not yet destroyed set its natural size, converted
            // from px to dp.
            if (!view.dontReloadScene && !useCache) {
                imageBox.setSize(Dimens.pxToDp(bitmap.width.toFloat()), Dimens.pxToDp(bitmap.height.toFloat()))
            }
            // The display runs later on the view's thread, after this callback has returned.
            view.post(BitmapDisplayTask(view, bitmap))
        }

        /**
         * Shows the first frame of a GIF downloaded as raw bytes.
         */
        @JvmStatic
        fun showGifFor(view: ImageBoxView, url: String, data: ByteArray) {
            // Nothing is shown when the view is no longer bound to an image box, or when
            // BitmapFactory cannot decode the bytes and returns null.
            val imageBox = imageBoxOf(view) ?: return
            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return
            // Passed as not cached, so the box takes the decoded frame's size.
            showBitmapFor(view, url, bitmap, false, imageBox)
        }
    }
}
