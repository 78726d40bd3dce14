/*
 * Scroll rule that reuses the shared directional checks and widens only the vertical one.
 */
package com.calreren.sdk.ui.view

import com.calreren.sdk.box.PullBox
import com.calreren.sdk.box.JGOBox

internal class AutoScrollEnabler : InteractionHelper.ScrollEnabler {
    override fun isScrollable(box: JGOBox): Boolean =
        InteractionHelper.directionalEnabler.isScrollable(box)

    /**
     * Vertical scrolling is on for VERTICAL boxes, through the directional rule, and also for AUTO
     * boxes; the horizontal check is not widened.
     */
    override fun isScrollableWithParent(box: JGOBox, parent: PullBox?): Boolean =
        InteractionHelper.directionalEnabler.isScrollableWithParent(box, parent) ||
            box.scrollDirection == JGOBox.ScrollDirection.AUTO
}
