/*
 * Shows a replicator box as a RecyclerView whose items are the box's non-template boxes followed
 * by its replicated boxes. Each non-template box gets its own view type, so its holder is built
 * once around that box. Replicated items share holders built from the template box, which are then
 * rebound to the item's box. Include boxes are grouped into one view type per include name, so
 * holders are reused only between includes of the same name.
 */
package com.calreren.sdk.ui.view

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.IncludeBox
import com.calreren.sdk.box.JGOReplicatorBox
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.ui.activity.BoxViewFactory

object ReplicatorViewFactory : BoxBinder<JGOReplicatorBox> {

  /**
   * Every scroll question for the RecyclerView is answered false.
   */
  private val boxFilter: InteractionHelper.ScrollEnabler = NoOpBoxFilter()

  class ReplicatorAdapter constructor(box: JGOReplicatorBox) : RecyclerView.Adapter<ReplicatorAdapter.ReplicatorViewHolder>() {

    class ReplicatorViewHolder(view: View, var boxView: BoxViewBinding<*,*>?) :
        RecyclerView.ViewHolder(view)

    // Template box: the box that holders for replicated items are first built from.
    private val rootBox: JGOBox?
    private val includedBoxes: MutableList<JGOBox>
    private val boxes: List<JGOBox>
    // Include name to assigned view type, filled lazily as positions are asked for; a name keeps
    // its type once set.
    private val includeIds: MutableMap<String, Int> = mutableMapOf()

    init {
      this.rootBox = box.getTemplateBox()
      this.includedBoxes = ArrayList<JGOBox>(box.getReplicatedBoxes())
      this.boxes = box.getNonTemplateBoxes()
    }

    // Non-template boxes fill positions 0 until boxes.size, and replicated boxes follow.
    override fun getItemCount(): Int {
      return boxes.size + includedBoxes.size
    }

    // Non-template positions are not rebound, since their view type is unique and their holder
    // already holds their box. A null boxView stays null.
    override fun onBindViewHolder(holder: ReplicatorViewHolder, position: Int) {
      if (position >= boxes.size) {
        val box = includedBoxes[position - boxes.size]
        holder.boxView = holder.boxView?.rebind(box)
      }
    }

    // Only a type below boxes.size names a non-template box, which is registered with its scene
    // before its view is built. Every other type starts from the template box.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplicatorViewHolder {
      val view = FrameLayout(parent.context)
      view.layoutParams = RecyclerView.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT)
      val box = when  {
        viewType < boxes.size -> boxes[viewType].apply {
          this.scene.registerBox(this)
        }
        else -> this.rootBox
      }
      return ReplicatorViewHolder(view, BoxViewFactory.createView(view, box))
    }

    // Example with two non-template boxes and replicated [include "a", include "b", include "a",
    // plain]: positions 0 and 1 give types 0 and 1. Position 2 gives 2+1+0=3, stored for "a".
    // Position 3 gives 4 for "b", position 4 reuses 3, and position 5 gives 2. Type boxes.size is
    // kept for non-include or unnamed boxes.
    override fun getItemViewType(position: Int): Int {
      if (position < boxes.size) {
        return position
      } else {
        val box = includedBoxes[position - boxes.size]
        if (box.type == JGOBoxType.INCLUDE) {
          val hwBtnId = (box as IncludeBox).includeName
          if (!hwBtnId.isNullOrBlank()) {
            return includeIds[hwBtnId] ?: (boxes.size + 1 + includeIds.size).also { includeIds[hwBtnId] = it }
          }
        }
        return boxes.size
      }
    }
  }
  /**
   * Only the horizontal layout gives a horizontal list; any other value, including none, lays
   * items out vertically.
   */
  private val layoutBinder = createNodeDefinition<JGOReplicatorBox, RecyclerView> {
    bindAttributes(
        JGONodeAttributeKey.REPLICATORBOX_REPLICATION_LAYOUT
    ) {
      val orientation = when (box.getReplicationLayout()) {
        JGOReplicatorBox.ReplicationLayout.REPLAYOUT_HORIZONTAL -> RecyclerView.HORIZONTAL
        else -> RecyclerView.VERTICAL
      }
      view.layoutManager = LinearLayoutManager(view.context, orientation, false)
    }
  }

  /**
   * Creates the RecyclerView, adds its slot to parentView at index and binds the box's attributes.
   * It then attaches a new adapter, whose item lists are read from the box once, at construction.
   */
  override fun createBoxView(box: JGOReplicatorBox, parentView: ViewGroup, index: Int): BoxViewBinding<*, *> {
    val view = RecyclerView(parentView.context)
    val helper = InteractionHelper(view, box, boxFilter)
    val slot = ViewSlot(box,
        helper.viewGroup,
        helper.scrollContainer,
        helper.viewGroup,
        layoutBinder)
    slot.addToParent(parentView, index)
    val binding = slot.createImpl(box)
    binding.view.adapter = ReplicatorAdapter(box)
    return binding
  }
}
