/*
 * Owns the shake and step state that SensorListener reads and writes, and connects that listener
 * to the device sensors. The constructor subscribes to app lifecycle events. Once the application
 * is created, it fetches the SensorManager, resets the shake state and registers the
 * accelerometer. It also registers the step counter when the active property supports beacons. The
 * registered flags stop a repeated creation event from registering the same sensor twice.
 */
package com.calreren.sdk.sensor;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calreren.sdk.infra.AppContext;
import com.calreren.sdk.infra.AppDelegate;
import com.calreren.sdk.infra.LifecycleComponent;
import com.calreren.sdk.infra.SceneNavigator;
import com.calreren.sdk.property.JGOPropertyManager;
import com.calreren.sdk.util.ObservableUtils;

public class SensorTracker extends LifecycleComponent {

  private final AppContext contextProvider;
  private final JGOPropertyManager propertyManager;
  private SensorManager sensorManager;
  final SceneNavigator shakeHandler;
  private boolean accelRegistered = false;
  private boolean stepCounterRegistered = false;

  /**
   * Decayed sum of magnitude changes; SensorListener compares its absolute value with 12 to detect
   * a shake.
   */
  float smoothedDelta;

  /**
   * Wall-clock time of the last shake fired, used for the 2000 ms cooldown; 0 lets the first shake
   * through.
   */
  long lastShakeTime = 0;

  float currentMagnitude;
  float previousMagnitude;
  long stepCount = 0;

  private final SensorEventListener listener = new SensorListener(this);

  public SensorTracker(
      AppDelegate listenerParent,
      SceneNavigator shakeHandler,
      AppContext contextProvider,
      JGOPropertyManager propertyManager
  ) {
    super();
    this.shakeHandler = shakeHandler;
    this.contextProvider = contextProvider;
    this.propertyManager = propertyManager;
    ObservableUtils.subscribe(listenerParent.getAppCycleEvents(), this);
  }

  @Override public void handleApplicationCreated() {
    registerSensors();
  }

  /**
   * Fetched on first use and cached for later registrations.
   */
  private void ensureSensorManager() {
    if (sensorManager == null) {
      sensorManager = (SensorManager) contextProvider.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }
  }

  // The step counter sensor requires KitKat
  @TargetApi(19)
  private void registerSensors() {
    ensureSensorManager();
    smoothedDelta = 0.0f;
    // Starting both magnitudes at gravity means the first resting sample gives a change near 0
    // instead of adding a 9.8 jump to smoothedDelta.
    currentMagnitude = SensorManager.GRAVITY_EARTH;
    previousMagnitude = SensorManager.GRAVITY_EARTH;
    if (!accelRegistered) {
      accelRegistered = true;
      sensorManager.registerListener(
          listener,
          sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
          SensorManager.SENSOR_DELAY_NORMAL
      );
    }
    if (propertyManager.getActiveProperty().supportBeacon() && !stepCounterRegistered) {
      stepCounterRegistered = true;
      sensorManager.registerListener(
          listener,
          sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
          SensorManager.SENSOR_DELAY_FASTEST
      );
    }
  }

}
