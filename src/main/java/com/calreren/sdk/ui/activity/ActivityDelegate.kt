/*
 * Carries the main activity's lifecycle work. The activity forwards each framework callback here,
 * and these methods turn it into calls on the app lifecycle, scene navigator, display, environment
 * and permission helpers. Construction already reloads display metrics, sets window flags,
 * orientation and text, and subscribes to the dialog queue. onCreate then installs the insets
 * listener, sets the content view and may handle the launch intent. The extrasClearedOut flag is
 * shared by onCreate, saveState, onNewIntent and reset to decide whether an intent may be handled,
 * and the dialog subscription stays in the bag until destroy cancels it.
 */
package com.calreren.sdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.core.view.ViewCompat

import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.params.JGOOrientationType
import com.calreren.sdk.box.params.JGOTextUtils
import com.calreren.sdk.infra.ActionDispatcher
import com.calreren.sdk.infra.AppLifecycle
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.infra.InteractionState
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.infra.usb.UsbPlayerIdWriter
import com.calreren.sdk.loading.DialogQueue
import com.calreren.sdk.login.PreviewLoginManager
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.util.LocaleUtil
import com.calreren.sdk.util.SubscriptionBag
import com.calreren.sdk.util.addSubscription

import java.util.Locale

internal class ActivityDelegate(
    private val lifecycle: AppLifecycle,
    private val interactionState: InteractionState,
    private val textUtils: JGOTextUtils,
    private val sceneLoader: SceneNavigator,
    private val report: JGOReport,
    private val propertyManager: JGOPropertyManager,
    private val settings: SettingsStore,
    private val actionHandler: ActionDispatcher,
    internal val display: Dimens,
    private val activity: JGOMainActivity,
    private val workarounds: LegacyResizeWorkaround,
    internal val environment: BoxEnvironment,
    private val usbHandler: UsbPlayerIdWriter?,
    val facebook: FacebookManager,
    private val permissions: PermissionChangeHandler,
    private val layout: TrayContainer,
    private val dialogs: DialogQueue,
    private val subscriptions: SubscriptionBag
) {
    /**
     * True once reset has run or the restored state says so; while true, onCreate skips
     * sceneLoader.handleIntent so a recreated activity does not replay its launch intent, and
     * onNewIntent sets it back to false.
     */
    private var extrasClearedOut = false
    /**
     * Time in ms of the last back press that reached the scene navigator; it starts at 0, so the
     * first press always passes the 500 ms check.
     */
    private var lastBackPressTime = 0L

    /**
     * Runs when the activity scope is built, which JGOMainActivity does right after
     * super.onCreate, so the window and resources are already usable here.
     */
    init {
        lifecycle.onActivityCreate(activity)

        // Set up display
        display.reloadDisplayMetrics()
        // Metrics are reloaded first so the orientation update and the window setup that follow
        // work from current values.
        environment.updateOrientation()
        configureWindow()
        applyOrientation()

        // Init text
        textUtils.initEditText(activity)
        display.setUserScale(activity.resources.configuration.fontScale)

        // Each dialog the queue emits is passed through runOnUiThread, so it is shown on the UI
        // thread whichever thread emits it.
        subscriptions.addSubscription(dialogs.dialogs) { dialog ->
            activity.runOnUiThread(ShowDialogTask(activity, dialog))
        }
    }
    
    fun onCreate(savedInstanceState: Bundle?) {
        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView, WindowInsetsListener(this))

        activity.run {
            val template = propertyManager.activeProperty
            // Falls back to the light status bar theme when the active property gives no splash
            // theme.
            this@ActivityDelegate.display.setStatusBarTheme(this, template.splashStatusBarTheme ?: StatusBarTheme.LIGHT)
            setContentView(layout.trayLayout)
        }
        // A restored bundle carries the flag written by saveState; a fresh launch has a null
        // bundle and keeps the flag false.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(EXTRAS_CLEARED_OUT)) {
                extrasClearedOut = true
            }
        }
        // once the extras are cleared out, the intent is not handled again
        if (!extrasClearedOut) {
            sceneLoader.handleIntent(activity.intent)
        }
        workarounds.apply(activity)
    }
    
    fun onBackPressed() {
        // While an interaction is busy, back presses are dropped without touching the timestamp.
        if (!interactionState.isBusy) {
            val now = System.currentTimeMillis()

            // ignore back presses that come within 500 ms of the last handled one
            if (now - lastBackPressTime >= 500) {
                // With a handled press at t=1000, a press at 1300 is ignored (300 < 500) and
                // leaves the timestamp at 1000, so a press at 1500 is handled.
                lastBackPressTime = now
                sceneLoader.handleHwButtonPress()
            }
        }
    }

    fun saveState(outState: Bundle) {
        outState.putBoolean(EXTRAS_CLEARED_OUT, extrasClearedOut)
    }

    fun onConfigurationChanged() {
        display.reloadDisplayMetrics()

        // Compares the orientation the environment last stored with the one the new configuration
        // reports; only on a mismatch is the environment updated and the current scene's root box
        // destroyed, so a change that keeps the orientation leaves the scene's boxes in place.
        val landscape = environment.isLandscape()
        val configLandscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (landscape != configLandscape) {
            environment.updateOrientation(configLandscape)
            sceneLoader.currentScene?.let { scene -> scene.destroyBox(scene.rootBox) }
        }

        // Window flags, orientation lock, text setup and font scale are applied again as in the
        // constructor, and the current scene's template is invalidated last, after all of them.
        configureWindow()
        applyOrientation()
        textUtils.initEditText(activity)
        display.setUserScale(activity.resources.configuration.fontScale)

        sceneLoader.currentScene?.template?.invalidate()
    }

    fun onNewIntent(intent: Intent) {
        // A new intent may be handled again even after reset.
        extrasClearedOut = false

        // store the ids of a notification deep link
        intent.data?.run {
            // Only a notification-scheme URI is read: query parameters sceneId=12 and contentId=7
            // store setNetworkIds("12", "7", null), and without sceneId nothing is stored even if
            // contentId is present.
            if (scheme.isNullOrEmpty() == false && scheme == "notification") {
                val contentId = getQueryParameter("contentId")
                val networkId = getQueryParameter("sceneId")
                val smsKeyword: String? = getQueryParameter("smsKeyword")
                if (networkId != null) {
                    settings.setNetworkIds(networkId, contentId, smsKeyword)
                }
            }
        }
        // The activity's intent is replaced before the lifecycle reattaches, so later reads of
        // activity.intent see this one.
        activity.intent = intent
        lifecycle.attachActivity(activity)

        val action = intent.action
        // USB accessory intents, either the system attach broadcast or the package's own
        // permission action, open the accessory; with no USB handler the step is skipped, and
        // handleIntent still runs afterwards.
        if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED == action || "com.calreren.cm2.action.USB_PERMISSION" == action) {
            usbHandler?.openAccessory(
                intent.getParcelableExtra<UsbAccessory>(UsbManager.EXTRA_ACCESSORY),
                "onNewIntent()"
            )
        }

        sceneLoader.handleIntent(intent)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Facebook manager first, whatever its request code.
        facebook.onActivityResult(requestCode, resultCode, data)
        if (requestCode != JGOMainActivity.REQUEST_CODE_QR_SCAN) {
            lifecycle.dispatchActivityResult(ActivityResult(requestCode, resultCode, data))
        } else {
            // Only RESULT_OK yields the scanned text; a cancelled scan, which JGOScannerActivity
            // sends with an empty string, becomes null here.
            val result = if (resultCode == Activity.RESULT_OK) {
                data?.getStringExtra(JGOMainActivity.REQUEST_QR_SCAN_RESULT)
            } else {
                null
            }
            actionHandler.scheduleScanResult(result)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, results: IntArray) {
        // Only the request code reaches the lifecycle; the permission names and grant results go
        // to the permission handler alone.
        this.permissions.onRequestPermissionsResult(requestCode, permissions, results)
        lifecycle.dispatchPermissionResult(ActivityPermissionResult(requestCode))
    }

    fun resume() {
        // The locale is set to US English's language on each resume.
        LocaleUtil.setLocale(activity.applicationContext, Locale.US.language)
        report.onAppStart()
        display.setUserScale(activity.resources.configuration.fontScale)

        val activeProperty = propertyManager.activeProperty
        // A preview app shows the login dialog and skips the permission check and the startup
        // calls below.
        if (activeProperty.isPreviewApp) {
            PreviewLoginManager.getInstance().showLoginDialog()
        } else {
            // Pairs with snapshotPermissions in pause; the check runs before onSplashFinished and
            // startCalreren.
            permissions.checkPermissionChanges()
            lifecycle.onSplashFinished()
            lifecycle.startCalreren()
        }
    }

    fun start() {
        lifecycle.onResume()
    }

    fun pause() {
        lifecycle.onPause()
        permissions.snapshotPermissions()
    }

    fun stop() {
        report.onAppStop()
        lifecycle.onDestroy()
    }

    fun destroy() {
        subscriptions.cancelAll()
        lifecycle.onBackground()
    }

    fun reset() {
        // Marks extras as consumed so a recreated activity will not replay its intent, then closes
        // the tray before the navigator resets.
        extrasClearedOut = true
        layout.closeTray()
        sceneLoader.reset()
    }

    private fun applyOrientation() {
        val template = sceneLoader.currentScene?.template
        // With no current scene or no template orientation, portrait is used, and the same value
        // drives both the activity lock and the environment.
        val orientationType = template?.orientation ?: JGOOrientationType.OT_PORTRAIT
        display.setOrientationLock(activity, orientationType)
        // The status bar height is read after the orientation lock is set.
        environment.setStatusBarHeight(display.getStatusBarHeight(activity))
        environment.lockOrientation(orientationType)
    }

    private fun configureWindow() {
        with(activity.window) {
            // The keyboard starts hidden, and the window pans rather than resizes when it appears.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            // The stable fullscreen layout lets content draw behind the status bar; the branches
            // below make that bar transparent on API 21 and later and translucent on 19 and 20,
            // with nothing extra below 19.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                @Suppress("DEPRECATION")
                statusBarColor = Color.TRANSPARENT
            } else if (android.os.Build.VERSION.SDK_INT >= 19) {
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
    }

    companion object {
        private val TAG = ActivityDelegate::class.java.simpleName
        /**
         * Bundle key for the extrasClearedOut flag in saved instance state.
         */
        private const val EXTRAS_CLEARED_OUT = "extras_cleared_out"
    }
}
