package com.calreren.rvrs;

import com.calreren.sdk.JGOApplication;
import com.calreren.sdk.JGOSDKDelegate;
import com.calreren.sdk.infra.ServiceContainer;

public class ReturnToNativeHandler {
    /**
     * Assumes the application is com.calreren.app.JGOApplication, otherwise the cast throws
     * ClassCastException.
     */
    public static void returnToNative() {
        // pause Unity and start the Calreren SDK again
        JGOApplication application = (com.calreren.app.JGOApplication)ServiceContainer.getContainer().getAppContext().getApplication();
        JGOSDKDelegate sdk = application.getJgoSDKDelegate();
        // Unity is paused first, then the SDK is started again.
        sdk.pauseUnity();
        sdk.startCalreren(application);
    }
}
