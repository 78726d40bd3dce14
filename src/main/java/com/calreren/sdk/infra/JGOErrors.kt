/*
 * Turns reported errors and breadcrumbs into events on two separate private queues. Each queue is
 * exposed through a getter typed as EventSource, so outside code receives it under that type and
 * not as the EventQueue that posts.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.util.EventQueue
import com.calreren.sdk.util.EventSource

/**
 * Collects reported errors, each with a severity, and a trail of breadcrumbs that give
 * context to them. Both are published as event sources.
 */
class JGOErrors {

    companion object {
        private val TAG = JGOErrors::class.java.simpleName
    }

    private val _reportedErrors = EventQueue<ReportedError>()
    val reportedErrors: EventSource<ReportedError> get() = _reportedErrors

    private val _breadcrumbs = EventQueue<Breadcrumb>()
    val breadcrumbs: EventSource<Breadcrumb> get() = _breadcrumbs

    /**
     * Severity defaults to ERROR, so a plain report(e) posts ReportedError(e, ERROR).
     */
    fun report(error: Throwable, severity: ReportedError.Severity = ReportedError.Severity.ERROR) {
        _reportedErrors.post(ReportedError(error, severity))
    }

    fun addBreadcrumb(breadcrumb: Breadcrumb) {
        _breadcrumbs.post(breadcrumb)
    }

    /**
     * Posts the same event as report, but with FATAL severity; ChainedUncaughtHandler calls this
     * first when a crash happens.
     */
    fun reportFatal(error: Throwable) = report(error, severity = ReportedError.Severity.FATAL)

    data class ReportedError(
        val throwable: Throwable,
        val severity: Severity
    ) {
        enum class Severity {
            FATAL,
            ERROR,
            CONTENT,
            DEBUG
        }
    }

    data class Breadcrumb(
        val type: Type,
        val data: Map<String, String>
    ) {
        enum class Type {
            NAVIGATION
        }
    }
}
