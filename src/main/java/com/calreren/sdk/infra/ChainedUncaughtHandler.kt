/*
 * Handles an uncaught exception in a fixed order: it reports the error as fatal, logs the crash,
 * saves state and flushes settings. Only then does it hand the exception to defaultHandler, and
 * only when that handler exists and crash forwarding is on.
 */
package com.calreren.sdk.infra

internal class ChainedUncaughtHandler(
    private val crashHandler: AppLifecycle,
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) :
    Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, e: Throwable) {
        crashHandler.errors.reportFatal(e)
        crashHandler.report.logCrash(e)
        crashHandler.persistentStoreLoader.saveState()
        crashHandler.settings.flush()
        if (defaultHandler != null && crashHandler.threads.forwardCrashes()) {
            defaultHandler.uncaughtException(thread, e)
        }
    }
}
