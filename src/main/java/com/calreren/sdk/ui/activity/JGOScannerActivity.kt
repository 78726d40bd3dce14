/*
 * Shows a full-screen ZBar camera view and returns the first decoded code to the caller as an
 * activity result. The camera starts with this activity as its result handler in onResume and
 * stops in onPause. A pause before any code is decoded finishes the activity as cancelled, and the
 * resultDelivered flag lets only one of these paths set the result.
 */
package com.calreren.sdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView

class JGOScannerActivity: AppCompatActivity(), ZBarScannerView.ResultHandler {
    private lateinit var scannerView: ZBarScannerView
    /**
     * Set by whichever path finishes first, the decoded result or the pause, so the pause that
     * follows finish() does not overwrite a delivered result.
     */
    private var resultDelivered: Boolean = false

    private fun finishWithResult(result: String?) {
        val bundle = Bundle()
        // A null result is stored as an empty string, but the result code still marks it
        // RESULT_CANCELED, which the main activity turns back into null.
        bundle.putString(JGOMainActivity.REQUEST_QR_SCAN_RESULT, result ?: "")
        val resultData = Intent()
        resultData.putExtras(bundle)
        if (result != null) {
            setResult(Activity.RESULT_OK, resultData)
        } else {
            setResult(Activity.RESULT_CANCELED, resultData)
        }
        finish()
    }

    // Result recognized from the camera
    override fun handleResult(rawResult: Result) {
        resultDelivered = true
        finishWithResult(rawResult.contents)
    }

    // on activity creation
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scannerView = ZBarScannerView(this)

        // set display to camera view
        setContentView(scannerView)
    }

    // when the activity is paused; finishes without a result if nothing was scanned
    public override fun onPause() {
        super.onPause()
        // release the scanner resource
        scannerView.stopCamera()
        if (!resultDelivered) {
            resultDelivered = true
            finishWithResult(null)
        }
    }

    // camera restart
    public override fun onResume() {
        super.onResume()
        scannerView.setResultHandler(this)
        scannerView.startCamera()
    }
}
