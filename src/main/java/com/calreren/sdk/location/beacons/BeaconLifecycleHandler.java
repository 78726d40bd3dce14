/*
 * Ties beacon scanning in a BeaconFenceManager to app and SDK lifecycle events. Application
 * creation sets up power saving and a Bluetooth state receiver, and starts monitoring when
 * Bluetooth is on. Activity destroy unbinds the consumer and unregisters the receiver. Pause and
 * start change the library-wide region exit period.
 */
package com.calreren.sdk.location.beacons;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;

import com.calreren.sdk.infra.LifecycleComponent;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public final class BeaconLifecycleHandler extends LifecycleComponent
{
    final BeaconFenceManager service;

    BeaconLifecycleHandler(BeaconFenceManager beaconFenceManager) {
        this.service = beaconFenceManager;
    }

    @Override
    public void handleActivityOnDestroy() {

        BeaconManager bm = service.getBeaconManager();
        bm.unbind(service.getBeaconConsumer());

        try {
            // Unregistering throws IllegalArgumentException when the receiver was never
            // registered, as when handleApplicationCreated returned early on an unsupported
            // device.
            service.getAppContext().getApplication().unregisterReceiver(service.getBluetoothReceiver());
        }
        catch(IllegalArgumentException e) {
            //it was not registered, nothing to do here.
        }
    }

    @Override
    public void handleApplicationCreated() {
        if(!service.isBeaconSupported()) { return; }

        // Beacon manager setup
        service.setPowerSaver(new BackgroundPowerSaver(service.getAppContext().getApplication()));

        // register broadcastReceiver for bluetooth changes
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        service.getAppContext().getApplication().registerReceiver(service.getBluetoothReceiver(), filter);
        // The state is read before the check below so that getBluetoothEnabled reflects the
        // adapter at startup. Later changes arrive through the receiver registered above.
        service.updateBluetoothState();

        if(service.getBluetoothEnabled()) {
            service.updateRegions(false);
            service.startMonitoring();
        }
    }

    @Override
    public void handlePauseCalreren() {

        if(!service.isBeaconSupported()) { return; }

        BeaconManager.setRegionExitPeriod(BeaconFenceManager.REGION_EXIT_PERIOD);
    }

    @Override
    public void handleResetCalreren() {
        service.reset();
    }

    @Override
    public void handleStartCalreren() {
        // setRegionExitPeriod is static, so this 10 second value applies to every region until
        // pause sets REGION_EXIT_PERIOD.
        BeaconManager.setRegionExitPeriod(10000L);
    }
}
