/*
 * Overrides measuring so the view fills whatever space its parent allows and ignores the video's
 * own size.
 */
package com.calreren.sdk.ui.activity

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView

/**
 * A video view that takes the whole size its parent gives it instead of the video's aspect ratio.
 */
class ResizableVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing 0 as the desired size gives the spec size for EXACTLY and AT_MOST specs, and 0
        // for an UNSPECIFIED one.
        setMeasuredDimension(
            View.getDefaultSize(0, widthMeasureSpec),
            View.getDefaultSize(0, heightMeasureSpec)
        )
    }
}
