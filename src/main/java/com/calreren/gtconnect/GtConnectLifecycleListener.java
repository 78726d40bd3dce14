/*
 * LifecycleComponent subclass offering a static accessor and start and stop entry points for the
 * SDK's lifecycle.
 */
package com.calreren.gtconnect;

import com.calreren.sdk.infra.LifecycleComponent;

/**
 * Receives the SDK cycle events through LifecycleComponent.
 */
public class GtConnectLifecycleListener extends LifecycleComponent {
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
