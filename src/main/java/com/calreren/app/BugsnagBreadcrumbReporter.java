package com.calreren.app;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.o;
import com.calreren.sdk.infra.JGOErrors;
import com.calreren.sdk.util.Callback;

class BugsnagBreadcrumbReporter implements Callback<JGOErrors.Breadcrumb> {
    final JGOApplication application;
    final o client;

    BugsnagBreadcrumbReporter(
            JGOApplication application,
            o client) {
        this.application = application;
        this.client = client;
    }

    @Override
    public void call(JGOErrors.Breadcrumb breadcrumb) {
        BreadcrumbType type;
        String message;
        // Only NAVIGATION keeps its own type. Every other breadcrumb type collapses into a MANUAL
        // "Manual" crumb.
        switch (breadcrumb.getType()) {
            case NAVIGATION:
                type = BreadcrumbType.NAVIGATION;
                message = "Navigate";
                break;

            default:
                type = BreadcrumbType.MANUAL;
                message = "Manual";
                break;
        }
        // The message is a fixed label, and the breadcrumb's details travel only in its data.
        client.a(message, type, breadcrumb.getData());
    }
}
