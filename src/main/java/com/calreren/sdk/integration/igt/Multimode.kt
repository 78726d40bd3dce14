/*
 * Pushes a multimode state into the box environment as a boolean variable. The write is handed to
 * the app delegate, which runs it on the UI thread or posts it there, because the callback arrives
 * on another thread.
 */
package com.calreren.sdk.integration.igt

import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.infra.AppDelegate

/**
 * Publishes the Cardless Connect multimode state to the igt_multimode environment variable.
 * States: 0 = off, 1 = walked away from a ready slot, 2 = ready to swipe. The variable is
 * BOOLEAN, so any state other than 0 reads as true.
 */
internal object Multimode {
    fun setState(appDelegate: AppDelegate, state: Int) {
        // The SDK calls back off the main thread; the variable is updated on the UI thread.
        appDelegate.runOnUiThreadOrPost {
            BoxEnvironment.getInstance().setVariableValue("igt_multimode", state != 0, true)
        }
    }
}
