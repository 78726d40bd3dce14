/*
 * Builds the view for FormSubmitBox as a TouchInterceptFrameLayout, with no attribute bindings of
 * its own; its scroll answers come from InteractionHelper.thresholdEnabler.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import com.calreren.sdk.box.FormSubmitBox

internal object PlainBoxViewFactory : ViewGroupFactory<FormSubmitBox, TouchInterceptFrameLayout> {
  private val boxFilter = InteractionHelper.thresholdEnabler
  /**
   * The empty definition block binds no box attributes to the view.
   */
  private val layoutBinder = createNodeDefinition<FormSubmitBox, TouchInterceptFrameLayout> {}
  override val layoutHelper get() = boxFilter
  override val bindings get() = layoutBinder
  override fun createView(context: Context) = TouchInterceptFrameLayout(context)
}
