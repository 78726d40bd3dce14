package com.calreren.gtconnect;

import androidx.core.app.b;

import com.calreren.sdk.api.JGOAppCycleListener;

/**
 * Implements both the SDK cycle listener and b.a_2.
 */
public class GtConnectLifecycleListener implements JGOAppCycleListener, b.a_2 {
    public static GtConnectLifecycleListener getInstance() {
        return null;
    }

    public void start() {
        throw null;
    }

    public void stop() {
        throw null;
    }
}
