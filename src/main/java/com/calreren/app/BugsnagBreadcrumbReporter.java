/*
 * Forwards SDK breadcrumbs to a Bugsnag client. Each breadcrumb type is mapped to a Bugsnag type
 * and a fixed message, and the breadcrumb's data is passed through unchanged.
 */
package com.calreren.app;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Client;
import com.calreren.sdk.infra.JGOErrors;
import com.calreren.sdk.util.Callback;

class BugsnagBreadcrumbReporter implements Callback<JGOErrors.Breadcrumb> {
    final JGOApplication application;
    final Client client;

    BugsnagBreadcrumbReporter(
            JGOApplication application,
            Client client) {
        this.application = application;
        this.client = client;
    }

    @Override
    public void onData(JGOErrors.Breadcrumb breadcrumb) {
        BreadcrumbType type;
        String message;
        switch (breadcrumb.getType()) {
            case NAVIGATION:
                type = BreadcrumbType.NAVIGATION;
                message = "Navigate";
                break;

            // Every type other than NAVIGATION, including any added later, is sent as MANUAL with
            // the message "Manual".
            default:
                type = BreadcrumbType.MANUAL;
                message = "Manual";
                break;
        }
        client.leaveBreadcrumb(message, type, breadcrumb.getData());
    }
}
