/*
 * Creates ImageBoxView instances for image boxes and sends each attribute change to the matching
 * view call. Corner changes always reach setCorners. The position, size, source and repeat
 * handlers act only while the box is not zoomable. The zoomable handler binds the whole box only
 * when it is zoomable. Rendering goes through the shared ViewFactory renderer.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.view.ViewGroup
import com.calreren.sdk.box.JGOImageBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

internal object ImageBoxViewFactory : ViewFactory<JGOImageBox, ImageBoxView> {
    override fun createView(context: Context): ImageBoxView = ImageBoxView(context = context)

    private val imageBoxAdapter = createNodeDefinition<JGOImageBox, ImageBoxView> {
        bindAttributes(
            JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPLEFT,
            JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPRIGHT,
            JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMLEFT,
            JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMRIGHT,
        ) {
            view.setCorners(box.scroll)
        }
        bindAttributes(
            JGONodeAttributeKey.IMAGEBOX_IMAGE_POSITION
        ) {
            if (!box.isZoomable) view.applyImagePosition(box)
        }
        bindAttributes(
            JGONodeAttributeKey.IMAGEBOX_IMAGE_SIZE
        ) {
            if (!box.isZoomable) view.applyScaleType(box)
        }
        bindAttributes(
            JGONodeAttributeKey.IMAGEBOX_IMAGE_SOURCE
        ) {
            if (!box.isZoomable) view.loadImage(box)
        }
        bindAttributes(
            JGONodeAttributeKey.IMAGEBOX_IMAGE_REPEAT
        ) {
            // A repeat change does not reload the source; it only passes null to applyBitmap.
            if (!box.isZoomable) view.applyBitmap(null)
        }
        bindAttributes(
            JGONodeAttributeKey.IMAGEBOX_ZOOMABLE
        ) {
            // When isZoomable is false this handler does nothing, and the non-zoomable handlers
            // above drive the view instead.
            if (box.isZoomable) view.bind(box)
        }
    }

    override val bindings: NodeDefinition<JGOImageBox, ImageBoxView> get() = imageBoxAdapter

    override fun createBoxView(
        box: JGOImageBox,
        parentView: ViewGroup,
        index: Int
    ): BoxViewBinding<JGOImageBox, ImageBoxView> = ViewFactory.ViewRenderer.render(this, box, parentView, index)

}
