/*
 * Runs work off or on the main thread by launching coroutines in GlobalScope. Background work goes
 * to a dispatcher built over AsyncTask's shared thread pool, wrapped so that a rejected task is
 * reported to errors at debug severity before the exception propagates. Foreground work runs on
 * Dispatchers.Main, and a positive delay is waited out on the background dispatcher before
 * switching to it.
 */
package com.calreren.sdk.ui.tasks

import android.os.AsyncTask
import com.calreren.sdk.infra.JGOErrors
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class JGOBackgroundThreadExecutor(
    val errors: JGOErrors,
) {
    /**
     * Created on first access, so every background launch shares this one dispatcher.
     */
    val backgroundDispatcher: CoroutineDispatcher by lazy {
        ErrorReportingExecutor(
            base = AsyncTask.THREAD_POOL_EXECUTOR,
            errors = errors
        ).asCoroutineDispatcher()
    }
    val foregroundDispatcher: CoroutineDispatcher by lazy { Dispatchers.Main }

    fun executeInBackground(runnable: Runnable) {
        // The job is neither returned nor tied to a caller's scope, so nothing here can cancel it.
        GlobalScope.launch(backgroundDispatcher) {
            runnable.run()
        }
    }

    fun executeInBackground(runnable: suspend () -> Unit) {
        GlobalScope.launch(backgroundDispatcher) {
            runnable()
        }
    }

    /**
     * A delayMillis of zero or less runs without waiting, while 500 waits half a second before
     * switching to the main thread.
     */
    fun executeInForeground(runnable: Runnable, delayMillis: Long) {
        if (delayMillis > 0L) {
            // Wait off the main thread, then hop to the foreground dispatcher to run
            GlobalScope.launch(backgroundDispatcher) {
                delay(delayMillis)
                withContext(foregroundDispatcher) {
                    runnable.run()
                }
            }
        } else {
            GlobalScope.launch(foregroundDispatcher) {
                runnable.run()
            }
        }
    }

    private class ErrorReportingExecutor(
        private val base: Executor,
        private val errors: JGOErrors
    ) : Executor {
        override fun execute(command: Runnable) {
            try {
                base.execute(command)
            } catch (e: RejectedExecutionException) {
                // Report the rejection, then rethrow it to the caller
                errors.report(e, JGOErrors.ReportedError.Severity.DEBUG)
                throw e
            }
        }
    }

    companion object {
        private val TAG = JGOBackgroundThreadExecutor::class.java.simpleName
    }
}
