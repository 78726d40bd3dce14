/*
 * Runs when the JVM shuts down and marks the handler's geofence manager as shutting down.
 */
package com.calreren.sdk.location.fences;

public final class GeofenceShutdownHook extends Thread {
    final GeofenceLifecycleHandler handler;

    GeofenceShutdownHook(GeofenceLifecycleHandler lh) {
        this.handler = lh;
    }

    @Override
    public void run() {
        handler.manager.setShuttingDown(true);
    }
}
