/*
 * Shows loading feedback as either a full-screen splash image with a loader bar or a centred
 * progress spinner with an optional message. init sizes the four children from screen and
 * environment values, adds them, and then subscribes to the LoadingManager state. Each emitted
 * state is handed, together with this view, to SplashIndicatorTask on the UI thread. showIndicator
 * switches visibility so that Idle hides everything, Overlay shows the spinner, and Splash shows
 * the image and loader.
 */
package com.calreren.sdk.ui.activity

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.calreren.sdk.R
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.loading.LoadingManager
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.ui.view.SplashLoaderView
import com.calreren.sdk.util.SubscriptionBag
import com.calreren.sdk.util.addSubscription

internal class SplashView(
        context: Activity,
        environment: BoxEnvironment,
        display: Dimens,
        propertyManager: JGOPropertyManager,
        subscriptions: SubscriptionBag,
        loading: LoadingManager
) : FrameLayout(context) {
    /**
     * Added in init in this order, so in the FrameLayout later children draw above the image.
     */
    val mSplashImage: ImageView = ImageView(context)
    val mSplashLoader: SplashLoaderView = SplashLoaderView(context)
    val mProgressBar: ProgressBar = ProgressBar(context)
    val mProgressBarMessage: TextView = TextView(context)

    private fun resetSplash() {
        mSplashLoader.visibility = View.GONE
        mSplashImage.visibility = View.GONE
        // Clears the drawable while hidden; the Splash branch sets the resource again each time.
        mSplashImage.setImageDrawable(null)
    }

    private fun hideProgress() {
        mProgressBar.visibility = View.GONE
        mProgressBarMessage.visibility = View.GONE
    }

    /**
     * Touches views, so it must run on the UI thread; a state that is none of the three leaves
     * every view as it is.
     */
    fun showIndicator(indicator: LoadingManager.ViewState) {
        if (indicator is LoadingManager.ViewState.Idle) {
            resetSplash()
            hideProgress()
        } else if (indicator is LoadingManager.ViewState.Overlay) {
            resetSplash()
            mProgressBar.visibility = View.VISIBLE
            val msg = indicator.message
            // A null message hides the text view instead of leaving earlier text on screen.
            if (msg != null) {
                mProgressBarMessage.text = msg
                mProgressBarMessage.visibility = View.VISIBLE
            } else {
                mProgressBarMessage.visibility = View.GONE
            }
        } else if (indicator is LoadingManager.ViewState.Splash) {
            hideProgress()
            mSplashImage.setImageResource(R.mipmap.jgo_splash)
            mSplashImage.visibility = View.VISIBLE
            // The bar's progress is updated on every Splash state, not only the first.
            mSplashLoader.loadProgress = indicator.progress
            mSplashLoader.visibility = View.VISIBLE
        }
    }

    init {
        mSplashImage.scaleType = ImageView.ScaleType.FIT_XY

        mProgressBar.visibility = View.GONE
        mProgressBar.id = R.id.main_progress_bar
        mProgressBar.setBackgroundResource(R.drawable.jgo_round_rectangle_shape)

        mProgressBarMessage.visibility = View.GONE
        mProgressBarMessage.setBackgroundColor(Color.TRANSPARENT)
        mProgressBarMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)

        val portrait = !environment.isLandscape()
        val screenWidth = display.getScreenWidth(portrait)
        val screenHeight = display.getScreenHeight(portrait)
        // Bar width is one fifth of the screen width rounded, e.g. 1080 gives 216.5, so 216, and a
        // left margin of (1080 - 216) / 2 = 432 centres it.
        val splashLoaderBarWidth = (screenWidth * 1.0f / 5 + .5f).toInt()
        val splashLoaderBarHeight = Dimens.dpToPx(10)
        val splashLoaderLeftMargin = (screenWidth - splashLoaderBarWidth) / 2

        val layoutParams = FrameLayout.LayoutParams(
                splashLoaderBarWidth,
                splashLoaderBarHeight)
        layoutParams.leftMargin = splashLoaderLeftMargin
        // Places the bar at 6.5/8 of the screen height, e.g. 1920 gives 1560.
        layoutParams.topMargin = (screenHeight * 6.5f / 8 + 0.5f).toInt()
        mSplashLoader.layoutParams = layoutParams

        val property = propertyManager.activeProperty
        // Colours come from the property active when the view is built; later property changes are
        // not applied here.
        mSplashLoader.configure(
                splashLoaderBarWidth,
                splashLoaderBarHeight,
                property.splashLoaderBar,
                property.splashLoaderBackground)

        // The !! throws if the progress drawable cannot be loaded.
        val drawable = ResourcesCompat.getDrawable(mProgressBar.resources, R.drawable.jgo_progressbar, mProgressBar.context.theme)!!
        mProgressBar.indeterminateDrawable = drawable

        val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL)
        // The message sits the spinner drawable's intrinsic height plus half of boxHeight (in
        // pixels) from the top.
        lp.topMargin = drawable.intrinsicHeight + Dimens.dpToPx(environment.boxHeight) / 2
        mProgressBarMessage.layoutParams = lp

        // Add order sets drawing order: image, loader bar, spinner, message.
        addView(mSplashImage, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT))
        addView(mSplashLoader, mSplashLoader.layoutParams)
        addView(mProgressBar, LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER))
        addView(mProgressBarMessage, mProgressBarMessage.layoutParams)

        // The callback may run off the main thread, so each state is posted through runOnUiThread
        // before any view changes.
        subscriptions.addSubscription(loading.getState()) {
            context.runOnUiThread(SplashIndicatorTask(this, it))
        }
    }
}
