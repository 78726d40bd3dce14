/*
 * Lets a container build the margin layout params for a child box's view from that box.
 */
package com.calreren.sdk.ui.view

import android.view.ViewGroup
import com.calreren.sdk.box.JGOBox

/**
 * Makes the layout params a child box's view needs inside the view group of this factory.
 */
interface LayoutParamsFactory {
    fun createLayoutParams(childBox: JGOBox): ViewGroup.MarginLayoutParams
}
