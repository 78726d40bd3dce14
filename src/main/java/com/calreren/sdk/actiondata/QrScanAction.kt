/*
 * Starts a QR scan once camera permission is held, registering itself as the dispatcher's pending
 * action on each execute. payload exposes the raw tokens, and equality compares them.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.infra.ActionDispatcher
import com.calreren.sdk.infra.PermissionManager
import org.json.simple.JSONArray

class QrScanAction(params: ADParameters) : ActionData(params) {
    companion object {
        private val TAG = QrScanAction::class.java.getSimpleName()
    }

    public val payload: JSONArray = params.tokens
    private var scanStarted = false

    override fun execute(context: ActionContext) {
        ActionDispatcher.instance.setPendingAction(this)

        // The first run without permission requests it and leaves the action open. A later run
        // that still lacks permission requests it again with a rationale and completes.
        if (!PermissionManager.instance.hasCameraPermission) {
            if (scanStarted) {
                PermissionManager.instance.requestCameraPermissionWithRationale()
                context.actionQueue.complete(this)
            } else {
                scanStarted = true
                PermissionManager.instance.requestCameraPermission()
            }
        } else {
            // With permission granted, the scanner is launched on the UI thread.
            context.appDelegate.runOnUiThread(ScannerLaunchTask(context))
        }
    }

    override val typeName: String get() {
        return "QR_SCAN"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is QrScanAction
                    && payload == other.payload
                    && super.equals(other)
    }
}
