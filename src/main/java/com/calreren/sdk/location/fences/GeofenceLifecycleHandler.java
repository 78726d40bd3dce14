/*
 * Connects a GeofenceManager to lifecycle events. Application creation installs the Play services
 * geofencing client, reset clears the fences, and start registers a shutdown hook that flags the
 * manager.
 */
package com.calreren.sdk.location.fences;

import com.google.android.gms.location.LocationServices;
import com.calreren.sdk.infra.LifecycleComponent;

public final class GeofenceLifecycleHandler extends LifecycleComponent
{
    final GeofenceManager manager;

    GeofenceLifecycleHandler(GeofenceManager geofenceManager) {
        this.manager = geofenceManager;
    }

    @Override
    public void handleActivityOnStop() {
    }

    @Override
    public void handleApplicationCreated() {
        manager.setGeofencingClient(LocationServices.getGeofencingClient(manager.getAppContext().getApplication()));
    }

    @Override
    public void handlePauseCalreren() {
    }

    @Override
    public void handleResetCalreren() {
        manager.clearFences();
    }

    @Override
    public void handleStartCalreren() {
        // Each call registers a new hook, so every start adds one more hook that runs at process
        // shutdown.
        Runtime.getRuntime().addShutdownHook(new GeofenceShutdownHook(this));
    }
}
