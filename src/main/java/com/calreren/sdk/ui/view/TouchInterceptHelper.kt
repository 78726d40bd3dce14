/*
 * Stops ancestor views from stealing an interactive view's touch stream on down, move and scroll
 * events. The disable flag picks which ancestors are asked: vertical ScrollViews when it is false,
 * or horizontal scroll views and ancestors whose box has a swipe box when it is true.
 */
package com.calreren.sdk.ui.view

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ScrollView

object TouchInterceptHelper {
  @JvmStatic
  fun handleTouchEvent(view: View, event: MotionEvent,
                       disableParentInteractions: Boolean) {
    when (event.action) {
      MotionEvent.ACTION_DOWN -> disallowInterceptOnScrollParents(view, disableParentInteractions)
      MotionEvent.ACTION_MOVE -> disallowInterceptOnScrollParents(view, disableParentInteractions)
      MotionEvent.ACTION_SCROLL -> disallowInterceptOnScrollParents(view, disableParentInteractions)
    }
  }

  /**
   * The whole ancestor chain is walked, up to the first parent that is not a ViewGroup. The
   * platform also passes each request on up from the ancestor that gets it.
   */
  @JvmStatic
  fun disallowInterceptOnScrollParents(interactiveView: View, disable: Boolean) {
    // Walk up the view hierarchy and keep the matching parents from
    // intercepting this view's touches.
    var parent = interactiveView.parent as? ViewGroup
    while (parent != null) {
      // With disable false, only ScrollView ancestors are asked; all others are left alone.
      if (!disable && parent is ScrollView) {
        parent.requestDisallowInterceptTouchEvent(true)
      } else {
        // With disable true, ScrollView ancestors are not asked unless their box has a swipe box.
        if (disable) {
          if (parent !is HorizontalScrollView) {
            val parentBox = BoxViewBinding.boxOf(parent)
            if (parentBox != null && parentBox.hasSwipeBox()) {
              parent.requestDisallowInterceptTouchEvent(true)
            }
          } else {
            parent.requestDisallowInterceptTouchEvent(true)
          }
        }
      }
      parent = parent.parent as? ViewGroup
    }
  }
}
