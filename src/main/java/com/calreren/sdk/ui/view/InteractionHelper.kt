package com.calreren.sdk.ui.view

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calreren.sdk.R
import com.calreren.sdk.box.PullBox
import com.calreren.sdk.box.JGOBox

/**
 * Coordinates bindings ([BoxViewBinding]) with views and view groups for the purpose of layout and interactions
 * @param ViewT the type of [ViewGroup]
 * @property viewGroup the wrapped [ViewGroup]
 * @property box the current [JGOBox] bound to the receiver
 */
internal class InteractionHelper<ViewT : ViewGroup>(
    val viewGroup: ViewT,
    box: JGOBox,
    scrollEnabler: ScrollEnabler
) {
    /**
     * Reads the box bound to the view now, which may differ from the constructor box or be null.
     */
    internal val box: JGOBox? get() = BoxViewBinding.boxOf(viewGroup)

    interface ScrollEnabler {
        fun isScrollable(box: JGOBox): Boolean
        fun isScrollableWithParent(box: JGOBox, parent: PullBox?): Boolean
    }

    // scroll in the X direction
    internal val horizontalScroll: TouchScrollView?

    // scroll in the Y direction
    internal val scrollView: InterceptingScrollView?

    // wraps scrollView when there is a pull box and no horizontal scroll
    internal val swipeRefresh: PullToRefreshLayout?

    init {
        // tag viewGroup with this helper
        viewGroup.setTag(R.id.tag_view_group_interaction_helper, this)

        // A non-null pull box decides both vertical scrolling and pull-to-refresh.
        val parentPullBox = box.getPullBox()
        val isScrollable = scrollEnabler.isScrollable(box)
        val isScrollableWithParent = scrollEnabler.isScrollableWithParent(box, parentPullBox)

        // vertical scroll view wraps horizontal scroll view
        horizontalScroll = if (isScrollable) {
            val context = viewGroup.context
            TouchScrollView(context, this).also {
                it.setTag(R.id.tag_view_group_interaction_helper, this)
            }
        } else {
            null
        }

        scrollView = if (isScrollableWithParent) {
            val context = viewGroup.context
            InterceptingScrollView(context, this).also {
                it.setTag(R.id.tag_view_group_interaction_helper, this)
            }
        } else {
            null
        }

        // Pull-to-refresh is only used when there is vertical scrolling and no horizontal
        // scrolling.
        swipeRefresh = if (scrollView != null &&
            horizontalScroll == null &&
            parentPullBox != null
        ) {
            val context = viewGroup.context
            val swipeRefreshColors = box.scene
                .sceneLoader
                .propertyManager.activeProperty.swipeRefreshColors

            PullToRefreshLayout(context, this, swipeRefreshColors).also {
                it.setTag(R.id.tag_view_group_interaction_helper, this)
            }
        } else {
            null
        }

        // Must run after all three wrappers are assigned, since it nests them.
        layoutWrap()
        applyScrollPosition(box)
    }

    val scrollContainer: ViewGroup
        get() = swipeRefresh ?: scrollView ?: horizontalScroll ?: viewGroup

    private fun layoutWrap() {
        // Vertical takes precedence; with both, the same width-matching, height-wrapping params
        // are used at both levels.
        val params = when {
            scrollView != null -> FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )

            horizontalScroll != null -> FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )

            else -> null
        }

        horizontalScroll?.let {
            it.addView(viewGroup, params)
            scrollView?.addView(it, params)
        } ?: run {
            scrollView?.let {
                it.addView(viewGroup, params)
                swipeRefresh?.addView(it, params)
            }
        }
    }

    private fun applyScrollPosition(box: JGOBox) {
        // Posted so the scroll runs after layout, when content sizes are known.
        Point(box.scrollX.toInt(), box.scrollY.toInt()).let {
            scrollView?.post(VerticalScrollRunnable(this, it))
            horizontalScroll?.post(HorizontalScrollRunnable(this, it))
        }
    }

    companion object {
        @JvmField
        val directionalEnabler: ScrollEnabler = DirectionalScrollEnabler()

        @JvmField
        val autoEnabler: ScrollEnabler = AutoScrollEnabler()

        @JvmField
        val thresholdEnabler: ScrollEnabler = ThresholdScrollEnabler()

        val View?.interactionHelper: InteractionHelper<*>?
            get() = if (this == null) {
                null
            } else {
                // Returns null for views that were never tagged.
                getTag(R.id.tag_view_group_interaction_helper) as InteractionHelper<*>?
            }

        /**
         * De-couples all views, recursively, from their boxes and destroys those boxes.
         */
        fun destroyTree(viewGroup: ViewGroup) {
            // gather all boxes in this tree, starting from root, working inward
            val boxes = mutableListOf<JGOBox>()
            // Boxes are gathered before unbinding because unbinding detaches them from their
            // views.
            collectBoxes(viewGroup, boxes)

            unbindTree(viewGroup)

            // destroy boxes, from root to child, breaking all links immediately
            boxes.forEach {
                it.destroy()

                // reset the scene when its pull box is destroyed
                if (it.scene.rootBox.getPullBox() === it) {
                    it.scene.destroy()
                }
            }
        }

        /**
         * Goes through all children of [viewGroup], releasing image and web views and unbinding all views from
         * their boxes.
         * The boxes themselves are not destroyed.
         */
        fun unbindTree(viewGroup: ViewGroup) {
            // Goes from the last child to the first, children before the parent binding.
            for (i in (viewGroup.childCount - 1) downTo 0) {
                val child = viewGroup.getChildAt(i)

                if (child is ViewGroup) {
                    unbindTree(child)
                } else if (child is ImageBoxView) {
                    child.destroy()
                } else if (child is JGOWebView) {
                    child.release()
                }

                BoxViewBinding.bindingOf(child)?.unbind()
            }
        }

        private fun collectBoxes(view: View, boxes: MutableList<JGOBox>) {
            val boxAtView = BoxViewBinding.boxOf(view)

            // Stops at the first view with a box; boxes deeper inside are not added to the list.
            if (boxAtView != null) {
                boxes += boxAtView
            } else if (view is ViewGroup) {
                (0 until view.childCount).forEach { childIdx ->
                    collectBoxes(view.getChildAt(childIdx), boxes)
                }
            }
        }
    }
}
