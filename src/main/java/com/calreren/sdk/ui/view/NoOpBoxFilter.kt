/*
 * A ScrollEnabler that answers false for every box, both alone and under any parent pull box,
 * including a null one.
 */
package com.calreren.sdk.ui.view

import com.calreren.sdk.box.PullBox
import com.calreren.sdk.box.JGOBox

class NoOpBoxFilter internal constructor() : InteractionHelper.ScrollEnabler {
  override fun isScrollable(box: JGOBox): Boolean {
    return false
  }

  override fun isScrollableWithParent(box: JGOBox, parent: PullBox?): Boolean {
    return false
  }
}
