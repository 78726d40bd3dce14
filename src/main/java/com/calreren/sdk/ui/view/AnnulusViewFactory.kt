/*
 * Creates AnnulusView instances and binds an annulus box's attributes to them, rendering through
 * the shared ViewRenderer path.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.view.ViewGroup
import com.calreren.sdk.box.AnnulusBox
import com.calreren.sdk.box.params.JGONodeAttributeKey.*

internal object AnnulusViewFactory : ViewFactory<AnnulusBox, AnnulusView> {
    override fun createBoxView(box: AnnulusBox, parentView: ViewGroup, index: Int): BoxViewBinding<*, *> =
        ViewFactory.ViewRenderer.render(this, box, parentView, index)

    override fun createView(context: Context): AnnulusView = AnnulusView(context)

    // A change to any listed key reruns updateAnnulus with the whole box. That rebuilds the paint
    // and path rather than changing a single property.
    override val bindings: NodeDefinition<AnnulusBox, AnnulusView> = createNodeDefinition {
        bindAttributes(
            ANNULUSBOX_ANIMATE_CHANGES,
            ANNULUSBOX_ARC,
            ANNULUSBOX_COLOR,
            ANNULUSBOX_END_CAP_ROUNDING,
            ANNULUSBOX_RADIUS,
            ANNULUSBOX_START_ANGLE,
            ANNULUSBOX_START_CAP_ROUNDING,
            ANNULUSBOX_THICKNESS
        ) { view.updateAnnulus(box) }
    }
}
