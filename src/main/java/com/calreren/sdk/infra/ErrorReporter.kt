/*
 * Top-level helpers that forward throwables to the container's error collector, with ERROR as the
 * default severity and CONTENT for content errors.
 */
@file:JvmName("ErrorReporter")

package com.calreren.sdk.infra

@JvmOverloads
fun reportError(error: Throwable, severity: JGOErrors.ReportedError.Severity =
    JGOErrors.ReportedError.Severity.ERROR) {
    ServiceContainer.container.errors.report(error, severity)
}

fun reportContentError(error: Throwable) {
    reportError(error, JGOErrors.ReportedError.Severity.CONTENT)
}
