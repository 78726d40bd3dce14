/*
 * Swipe-to-refresh container that forwards a pull gesture to the box's pull box through Actions.
 * It serves as its own refresh listener and its own child-scroll callback. A pull starts a refresh
 * only when no ScrollView at any depth under it can still scroll up.
 */
package com.calreren.sdk.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calreren.sdk.infra.Actions

@SuppressLint("ViewConstructor")
internal class PullToRefreshLayout(
    context: Context,
    private val helper: InteractionHelper<*>,
    colorCodes: Array<String>
) : SwipeRefreshLayout(context), SwipeRefreshLayout.OnRefreshListener,
    SwipeRefreshLayout.OnChildScrollUpCallback {

    companion object {
        private val TAG = PullToRefreshLayout::class.java.simpleName

        /**
         * Depth-first search over every descendant that returns true at the first ScrollView not
         * at its top. A ScrollView is also searched inside, since it is a ViewGroup, so one nested
         * in another is found too. A group with no children gives false.
         */
        private fun hasScrollableDescendant(group: ViewGroup): Boolean {
            if (group.childCount > 0) {
                (0 until group.childCount)
                    .map { index -> group.getChildAt(index) }
                    .forEach { childAt ->
                        if (childAt is ScrollView) {
                            // -1 checks whether it can scroll up
                            if (childAt.canScrollVertically(-1)) {
                                return true
                            }
                        }
                        if (childAt is ViewGroup) {
                            if (hasScrollableDescendant(childAt)) {
                                return true
                            }
                        }
                    }
            }
            return false
        }
    }

    /**
     * colorCodes needs at least four entries that Color.parseColor accepts. Fewer entries throw an
     * index exception and a bad string throws IllegalArgumentException, both during construction.
     * Any entries after the fourth are ignored.
     */
    init {
        setOnRefreshListener(this)
        setColorSchemeColors(
            Color.parseColor(colorCodes[0]),
            Color.parseColor(colorCodes[1]),
            Color.parseColor(colorCodes[2]),
            Color.parseColor(colorCodes[3])
        )
    }

    override fun onRefresh() {
        // The spinner is cleared at once and not after the action completes. The refresh is
        // ignored when there is no box or no pull box, or when the pull box is hidden.
        isRefreshing = false
        val pullBox = helper.box?.getPullBox() ?: return
        if (pullBox.isVisibleInHierarchy) {
            Actions.getInstance().onPull(pullBox)
        }
    }

    /**
     * While this returns true, SwipeRefreshLayout lets the gesture scroll the content instead of
     * starting a refresh.
     */
    override fun canChildScrollUp() = hasScrollableDescendant(this)
    /**
     * The callback form ignores parent and child and checks the whole tree under this layout.
     */
    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean = canChildScrollUp()
}
