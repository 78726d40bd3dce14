/*
 * Turns raw accelerometer and step-counter readings into state on the SensorTracker it was built
 * with. Accelerometer samples feed a smoothed change in total acceleration, and a large enough
 * change fires the tracker's shake handler. Step-counter samples overwrite the stored step count.
 */
package com.calreren.sdk.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class SensorListener implements SensorEventListener {

  final SensorTracker tracker;

  SensorListener(SensorTracker tracker) {
    this.tracker = tracker;
  }

  private void handleAccelerometer(SensorEvent sensorEvent) {
    float x_acceleration = sensorEvent.values[0];
    float y_acceleration = sensorEvent.values[1];
    float z_acceleration = sensorEvent.values[2];
    this.tracker.previousMagnitude = this.tracker.currentMagnitude;
    // Length of the acceleration vector; at rest it sits near gravity, about 9.8, whatever way the
    // phone is held.
    this.tracker.currentMagnitude = (float) Math.sqrt((double) ((x_acceleration * x_acceleration) + (y_acceleration * y_acceleration) + (z_acceleration * z_acceleration)));
    float change = this.tracker.currentMagnitude - this.tracker.previousMagnitude;
    // Decays the old value by 0.9 and adds the new change. One jump from 9.8 to 25 gives about
    // 15.2, which passes the threshold, while slow drifts fade out; abs() below lets sharp drops
    // count too.
    this.tracker.smoothedDelta = this.tracker.smoothedDelta * 0.9f + change;
    if (Math.abs(this.tracker.smoothedDelta) >= 12.0f) {
      long now = System.currentTimeMillis();
      // Fires at most one shake per 2000 ms; readings over the threshold inside that window are
      // dropped.
      if (now - this.tracker.lastShakeTime >= 2000) {
        this.tracker.lastShakeTime = System.currentTimeMillis();
        this.tracker.shakeHandler.handleShakeAction();
      }
    }
  }

  private void handleStepCounter(SensorEvent event) {
    // The step counter reports a running total as a float, and the cast to long truncates it.
    this.tracker.stepCount = (long) event.values[0];
  }

  @Override public void onSensorChanged(SensorEvent event) {
    if (event != null && event.sensor != null) {
      // Events from any other sensor are ignored.
      switch (event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
          handleAccelerometer(event);
          break;
        case Sensor.TYPE_STEP_COUNTER:
          handleStepCounter(event);
          break;
      }
    }
  }

  @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
