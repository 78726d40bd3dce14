/*
 * Converts between dp and pixels and reports screen size, density and tablet status, and also
 * adjusts status and navigation bar appearance. Display values are read lazily: the first getter
 * that needs them runs loadDisplayMetrics, which fills the size and density fields and derives
 * dpScale. The static conversion helpers go through the shared instance in ServiceContainer, so
 * they share that cached state. Screen sizes are kept as short and long sides, and the getters
 * choose between them by a portrait flag.
 */
package com.calreren.sdk.infra

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.graphics.ColorUtils
import com.calreren.sdk.box.params.JGOOrientationType
import com.calreren.sdk.ui.activity.JGOMainActivity
import com.calreren.sdk.ui.activity.StatusBarTheme
import com.calreren.sdk.util.NumberUtils
import kotlin.math.max
import kotlin.math.min

internal class Dimens {
    companion object {
        private val tag: String = Dimens::class.java.simpleName

        /**
         * Shared instance from ServiceContainer. The static helpers below all read its dpScale, so
         * the first conversion triggers a metrics load.
         */
        val instance: Dimens get() = ServiceContainer.container.densityUtils
        
        fun dpToPxFloat(dp: Float) = dp * instance.getDpScale()

        @JvmStatic
        fun dpToPx(dp: Int) = (dp * instance.getDpScale() + 0.5f).toInt()

        fun pxToDp(px: Float): Int = (px / instance.getDpScale() + 0.5f).toInt()

        /**
         * Returns 0 instead of a scaled value when NumberUtils.isValidDimension rejects dp.
         */
        fun dpToPxOrZero(dp: Int): Int {
            val isValidDimension = NumberUtils.isValidDimension(dp)
            return if (!isValidDimension) 0 else dpToPx(dp)
        }
    }
    
    private var minSize: Int = 0
    private var maxSize: Int = 0
    private var maxSizeSwapped: Int = 0
    private var minSizeSwapped: Int = 0
    /**
     * density and scaledDensity are copied from the system DisplayMetrics. dpScale is derived in
     * loadDisplayMetrics and can differ slightly from density.
     */
    private var density = 1f
    private var dpScale = 1f
    private var scaledDensity = 1f

    /**
     * Only stored and returned by this class; no conversion here reads it.
     */
    private var userScale = 1f
    /**
     * Set by the first getter that needs metrics. reloadDisplayMetrics recomputes the values
     * whatever this flag holds.
     */
    private var metricsLoaded = false

    private var isTablet: Boolean = false
    private var layoutChecked: Boolean = false

    /**
     * Screen width in the given orientation: portrait returns the short side and landscape the
     * long side. The swapped fields hold the same values as min and max.
     */
    fun getScreenWidth(portrait: Boolean): Int {
        if (!metricsLoaded) loadDisplayMetrics()
        return if (portrait) minSizeSwapped else maxSize
    }

    /**
     * Screen height in the given orientation, the opposite side from getScreenWidth for the same
     * flag.
     */
    fun getScreenHeight(portrait: Boolean): Int {
        if (!metricsLoaded) loadDisplayMetrics()
        return if (portrait) maxSizeSwapped else minSize
    }

    fun getUserScale(): Float {
        return userScale
    }

    fun getScaledDensity(): Float {
        if (!metricsLoaded) loadDisplayMetrics()
        return scaledDensity
    }

    /**
     * Computed once from the LARGE or XLARGE screen-layout size and cached for the life of this
     * object, so later configuration changes are not picked up.
     */
    fun isTablet(): Boolean {
        if (layoutChecked) return isTablet

        val resources = ServiceContainer.container.appContext.application.resources
        val screenLayout = resources.configuration.screenLayout
        val screenSize = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
            screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
        ) {
            isTablet = true
        }
        layoutChecked = true
        return isTablet
    }

    fun reloadDisplayMetrics() {
        loadDisplayMetrics()
    }

    fun getDpScale(): Float {
        if (!metricsLoaded) loadDisplayMetrics()

        return dpScale
    }

    fun getDensity(): Float {
        if (!metricsLoaded) {
            loadDisplayMetrics()
        }
        return density
    }

    /**
     * Reads density, scaled density and display size, then derives dpScale from the short side.
     * For example, a 1080 px short side at density 2.625 is 411.4 dp, rounded to 411, which gives
     * a dpScale of 1080/411, about 2.628.
     */
    private fun loadDisplayMetrics() {
        // The flag is set first, so the getters do not retry a load even if a later step throws.
        metricsLoaded = true
        val ctx = ServiceContainer.container.appContext.application
        val resources = ctx.resources
        val metrics = resources.displayMetrics
        density = metrics.density
        scaledDensity = metrics.scaledDensity

        val windowManager = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay


        val size = Point()
        display.getSize(size)
        var width = size.x
        var height = size.y

        // On API 28 and later, if the activity's decor view has root insets, height becomes the
        // real display height minus the bottom system inset. Width keeps the value from getSize.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val activity = AppDelegate.instance.activity
            val decorView = activity?.window?.decorView
            val insets = decorView?.rootWindowInsets
            if (insets != null) {
                display.getRealSize(size)
                height = size.y - insets.systemWindowInsetBottom
            }
        }

        // Sizes are stored by short and long side, whatever the current rotation.
        val realMinSize = min(width, height)
        val realMaxSize = max(width, height)
        if (hasNavigationBar(ctx.resources)) {
            // One extra pixel on the long side when a navigation bar is shown
            minSize = realMinSize
            maxSize = realMaxSize + 1
        } else {
            minSize = realMinSize
            maxSize = realMaxSize
        }
        maxSizeSwapped = maxSize
        minSizeSwapped = minSize

        // Pixels per whole dp along the short side
        dpScale = minSize * 1f / ((minSize / density + 0.5f).toInt())
    }

    private fun hasNavigationBar(resources: Resources): Boolean {
        // Looks up the framework boolean resource by name. A missing resource gives id 0 and
        // counts as no navigation bar.
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && resources.getBoolean(id)
    }

    /**
     * Refreshes density and scaledDensity, but leaves sizes, dpScale and metricsLoaded as they
     * were.
     */
    fun setUserScale(scale: Float) {
        val displayMetrics = ServiceContainer.container.appContext.application.resources
            .displayMetrics
        density = displayMetrics.density
        scaledDensity = displayMetrics.scaledDensity
        userScale = scale
    }

    /**
     * Returns the system status bar height in dp, rounded to nearest. It returns 0 when there is
     * no activity or the framework dimension is missing.
     */
    fun getStatusBarHeight(activity: Activity?): Int {
        if (activity == null) return 0

        var result = 0
        val resources = activity.resources
        if (resources != null) {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = pxToDp(resources.getDimensionPixelSize(resourceId).toFloat())
            }
        }
        return result
    }

    fun setOrientationLock(activity: Activity?, lock: JGOOrientationType) {
        // The work is posted to the UI thread, and a null activity does nothing.
        activity?.runOnUiThread(SetOrientationRunnable(activity, lock))
    }

    @SuppressLint("InlinedApi")
    fun setStatusBarTheme(activity: Activity, statusBarTheme: StatusBarTheme) {
        val window = activity.window
        val decor = window.decorView
        // Below API 23 nothing changes. LIGHT clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and DARK sets
        // it, leaving the other visibility flags untouched.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val systemUiVisibility = decor.systemUiVisibility
            decor.systemUiVisibility = when (statusBarTheme) {
                StatusBarTheme.LIGHT -> {
                    systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
                StatusBarTheme.DARK -> {
                    systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
    }

    /**
     * Sets the window's navigation bar color from a string that Color.parseColor accepts, such as
     * #RRGGBB. A parse failure is reported through reportError and leaves the bar unchanged.
     */
    fun setStatusBarColor(act: JGOMainActivity, color: String?) {
        // Navigation bar color needs Lollipop or later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
    
        // Empty color string, skip.
        if (color.isNullOrBlank()) {
            return
        }
    
        // Error parsing color, skip.
        val parsedColor: Int
        try {
            parsedColor = Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            reportError(e)
            return
        }

        val hsv = FloatArray(3)

        // colorToHSL fills hue, saturation and lightness, so index 2 is lightness in 0..1. Above
        // 0.6 the light-navigation-bar flag is added, which needs API 26, and on API 21 to 25 such
        // a color returns before it is applied.
        ColorUtils.colorToHSL(parsedColor, hsv)
        if (hsv[2] > 0.6) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            }
            val window = act.window
            val decor = window.decorView

            decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
        act.window.navigationBarColor = parsedColor
    }
}
