/*
 * Bugsnag pre-send hook that adds the top navigation scene's combined value to each report's app
 * tab, and always lets the report be sent.
 */
package com.calreren.app;

import com.bugsnag.android.BeforeSend;
import com.bugsnag.android.Report;
import com.calreren.sdk.JGOSDKDelegate;
import com.calreren.sdk.box.params.ValueWithTransition;

class RootSceneMetadataCallback implements BeforeSend {
    final JGOApplication application;

    RootSceneMetadataCallback(JGOApplication application) {
        this.application = application;
    }

    @Override
    public boolean run(Report event) {
        JGOSDKDelegate delegate = application.getJgoSDKDelegate();
        ValueWithTransition rootScene = delegate.getSingletons().getNavigationStack().peekTop();
        // The tag is skipped when peekTop yields null or the combined value is null; the report is
        // still sent.
        if (rootScene != null) {
            String rootSceneValue = rootScene.getCombinedValue();
            if (rootSceneValue != null) {
                event.getError().getMetaData().addToTab("app", "rootScene", rootSceneValue);
            }
        }

        // return true to execute this report.
        return true;
    }
}
