/*
 * Forwards errors reported through the SDK to a Bugsnag client, converting the SDK severity to a
 * Bugsnag severity; content errors are dropped before they reach Bugsnag.
 */
package com.calreren.app;

import com.bugsnag.android.Severity;
import com.bugsnag.android.Client;
import com.calreren.sdk.infra.JGOErrors;
import com.calreren.sdk.util.Callback;

class BugsnagErrorReporter implements Callback<JGOErrors.ReportedError> {
    final JGOApplication application;
    final Client client;
    BugsnagErrorReporter(
            JGOApplication application,
            Client client) {
        this.application = application;
        this.client = client;
    }

    @Override
    public void onData(JGOErrors.ReportedError report) {
        // map our severity onto bugsnag's
        Severity severity;
        switch (report.getSeverity()) {
            case FATAL:
                severity = Severity.ERROR;
                break;
            case CONTENT:
                return; /* content errors are not reported */
            case DEBUG:
                severity = Severity.INFO;
                break;
            // Every severity not named above, including any added later, is reported as a WARNING.
            default:
                severity = Severity.WARNING;
                break;
        }
        // Reached only for mapped severities, since the CONTENT case returns before this call.
        client.notify(report.getThrowable(), severity);
    }
}
