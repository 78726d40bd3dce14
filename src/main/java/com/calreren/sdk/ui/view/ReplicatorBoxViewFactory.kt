/*
 * Lays out replicator boxes as a LinearLayout whose orientation follows the box's replication
 * layout. It renders through the ViewGroupFactory renderer and exposes the shared directional
 * scroll enabler as its layout helper. As a LayoutParamsFactory it builds LinearLayout params for
 * each child box from that child's bounds, gravity and margins, using BoxViewFactory.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOReplicatorBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.ui.activity.BoxViewFactory

internal object ReplicatorBoxViewFactory : ViewGroupFactory<JGOReplicatorBox, LinearLayout>,
    LayoutParamsFactory {
    override fun createView(context: Context): LinearLayout = LinearLayout(context)

    private val replicatorAttributes: InteractionHelper.ScrollEnabler = InteractionHelper.directionalEnabler
    private val replicatorBoxAdapter = createNodeDefinition<JGOReplicatorBox, LinearLayout> {
        bindAttributes(
            JGONodeAttributeKey.REPLICATORBOX_REPLICATION_LAYOUT
        ) {
            // Only REPLAYOUT_HORIZONTAL gives a horizontal row; any other layout value falls back
            // to vertical.
            view.orientation =
                if (box.getReplicationLayout() == JGOReplicatorBox.ReplicationLayout.REPLAYOUT_HORIZONTAL) {
                    LinearLayout.HORIZONTAL
                } else {
                    LinearLayout.VERTICAL
                }
        }
    }

    override val bindings: NodeDefinition<JGOReplicatorBox, LinearLayout>
        get() = replicatorBoxAdapter

    override val layoutHelper: InteractionHelper.ScrollEnabler
        get() = replicatorAttributes

    override fun createBoxView(
        box: JGOReplicatorBox,
        parentView: ViewGroup,
        index: Int
    ): BoxViewBinding<JGOReplicatorBox, LinearLayout> = ViewGroupFactory.ViewGroupRenderer.render(this, box, parentView, index)

    /**
     * Width and height come from the child's bounds through getAttributeSize; LinearLayout applies
     * the gravity only across its orientation axis, for example vertically within a horizontal
     * row.
     */
    override fun createLayoutParams(childBox: JGOBox): ViewGroup.MarginLayoutParams {
        val layoutParam = LinearLayout.LayoutParams(
            BoxViewFactory.getAttributeSize(childBox.bounds.width),
            BoxViewFactory.getAttributeSize(childBox.bounds.height)
        )
        layoutParam.gravity = BoxViewFactory.getGravity(childBox.bounds)
        BoxViewFactory.applyMargins(layoutParam, childBox)
        return layoutParam
    }
}
