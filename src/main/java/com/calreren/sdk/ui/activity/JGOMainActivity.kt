/*
 * Hosts the SDK's main screen as a thin shell. onCreate builds an activity scope from the service
 * container and keeps its ActivityDelegate, and most other lifecycle and result callbacks call the
 * framework super method and then forward to that delegate. Because the delegate is lateinit,
 * fbCallbackManager and the forwarding callbacks need onCreate to have run first. The companion
 * constants tie the QR flow together: the scanner stores its text under REQUEST_QR_SCAN_RESULT,
 * and the delegate recognises the scan by REQUEST_CODE_QR_SCAN.
 */
package com.calreren.sdk.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.facebook.CallbackManager
import com.calreren.sdk.infra.AppSettingsClickListener
import com.calreren.sdk.infra.ServiceContainer

open class JGOMainActivity : AppCompatActivity() {
    private lateinit var delegate: ActivityDelegate

    val fbCallbackManager: CallbackManager get() = delegate.facebook.callbackManager

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        delegate.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * There is no super call, so back handling, including whether the activity finishes, rests
     * entirely on the delegate's debounce and the scene navigator.
     */
    override fun onBackPressed() = delegate.onBackPressed()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        delegate.onConfigurationChanged()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate's constructor runs here, after super.onCreate, and sets up the window
        // before delegate.onCreate sets the content view.
        delegate = ServiceContainer.container.createActivityScope(this).activityDelegate
        delegate.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.destroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        delegate.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        delegate.pause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        results: IntArray
    ) {
        delegate.onRequestPermissionsResult(requestCode, permissions, results)
    }

    override fun onResume() {
        super.onResume()
        delegate.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        delegate.saveState(outState)
    }

    public override fun onStart() {
        super.onStart()
        delegate.start()
    }

    override fun onStop() {
        super.onStop()
        delegate.stop()
    }

    fun resetApp() {
        delegate.reset()
    }

    /**
     * Opens this app's page in the system settings, where the user can grant permissions.
     */
    fun openAppSettings() {
        AppSettingsClickListener(this).onClick(null, 0)
    }

    fun changeProperty(propertyCode: String, restart: Boolean) {
        // Passes null for the lifecycle's two remaining arguments.
        ServiceContainer.container.appLifecycle.changeProperty(propertyCode, restart, null, null)
    }

    companion object {
        const val REQUEST_CODE_QR_SCAN = 368
        const val REQUEST_QR_SCAN_RESULT = "qr_scan_result"
    }
}
