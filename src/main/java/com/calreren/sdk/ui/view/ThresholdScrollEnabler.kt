/*
 * Scroll rule that decides scrolling from content size as well as declared direction. An AUTO box
 * scrolls on an axis when its children extend past its bounds by more than a small slack.
 */
package com.calreren.sdk.ui.view

import com.calreren.sdk.box.PullBox
import com.calreren.sdk.box.JGOBox

internal class ThresholdScrollEnabler : InteractionHelper.ScrollEnabler {
    /**
     * Slack in the box's size units. For example, width 100 scrolls horizontally only when the
     * children extend beyond 102.
     */
    private val thresholdPadding = 2

    override fun isScrollable(box: JGOBox): Boolean {
        val childrenWidth = box.maxChildExtentX
        // A zero or negative width turns off the AUTO horizontal case, so unsized boxes never
        // scroll sideways.
        val containerWidth = box.bounds.width.intValue

        return InteractionHelper.directionalEnabler.isScrollable(box) ||
        (
            box.scrollDirection == JGOBox.ScrollDirection.AUTO &&
                containerWidth > 0 &&
                childrenWidth > containerWidth + thresholdPadding
            )
    }

    override fun isScrollableWithParent(box: JGOBox, parent: PullBox?): Boolean {
        val childrenHeight = box.maxChildExtentY
        val containerHeight = box.bounds.height.intValue

        // Vertical scrolling is also forced by a parent pull box or a text input or replicator
        // descendant, whatever the direction or size. Unlike width, height has no positive check
        // here.
        return InteractionHelper.directionalEnabler.isScrollableWithParent(box, parent) ||
            (
                parent != null ||
                    box.hasTextInputDescendant() ||
                    box.hasReplicatorDescendant() ||
                    (
                        box.scrollDirection == JGOBox.ScrollDirection.AUTO &&
                            childrenHeight > containerHeight + thresholdPadding
                        )
                )
    }
}
