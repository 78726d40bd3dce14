/*
 * Scroll rule driven only by the box's declared direction: HORIZONTAL turns on the horizontal
 * scroller and VERTICAL the vertical one, while the parent pull box is ignored.
 */
package com.calreren.sdk.ui.view

import com.calreren.sdk.box.PullBox
import com.calreren.sdk.box.JGOBox

internal class DirectionalScrollEnabler : InteractionHelper.ScrollEnabler {
    override fun isScrollable(box: JGOBox): Boolean =
        box.scrollDirection == JGOBox.ScrollDirection.HORIZONTAL

    override fun isScrollableWithParent(box: JGOBox, parent: PullBox?): Boolean =
        box.scrollDirection == JGOBox.ScrollDirection.VERTICAL
}
