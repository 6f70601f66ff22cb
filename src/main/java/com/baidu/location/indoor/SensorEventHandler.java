/*
 * Feeds IndoorStepTracker from sensor callbacks by writing straight into its package-private
 * fields, which update() later reads. Each event's values are cloned first. While recording is on
 * and SensorFusion is enabled, the values also go to SensorFusion.addSensorData with a per-type
 * code. Accelerometer events drive the warm-up count and the motionState flag, and orientation
 * events fill the heading ring and, after 20 of them, the smoothed azimuth.
 */
package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.baidu.location.indoor.mapversion.SensorFusion;

/**
 * Dispatches sensor events by Android type: accelerometer, orientation, gyroscope.
 */
class SensorEventHandler
  implements SensorEventListener
{
  final IndoorStepTracker tracker;

  SensorEventHandler(IndoorStepTracker tracker)
  {
    this.tracker = tracker;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  @Override
  public void onSensorChanged(SensorEvent event)
  {
    int type = event.sensor.getType();
    if (type != Sensor.TYPE_ACCELEROMETER)
    {
      switch (type)
      {
      case Sensor.TYPE_ORIENTATION:
      {
        // Cloned because the framework may reuse SensorEvent objects and their arrays after this
        // callback returns.
        float[] values = event.values.clone();
        if ((this.tracker.recordSensorData) && (SensorFusion.isEnabled()))
          SensorFusion.addSensorData(5, values, event.timestamp);
        this.tracker.headingHistory[this.tracker.headingHistoryIndex] = values[0];
        this.tracker.headingHistoryIndex += 1;
        if (this.tracker.headingHistoryIndex == this.tracker.headingHistorySize)
          this.tracker.headingHistoryIndex = 0;
        // From the 20th event on, every event rechecks the heading ring and updates the smoothed
        // heading.
        if (++this.tracker.orientationCount >= 20)
        {
          this.tracker.orientationValid = this.tracker.hasHeadingData();
          // Without any heading readings the orientation sensor is of no use.
          if (!this.tracker.orientationValid)
            this.tracker.sensorManager.unregisterListener(this.tracker.sensorListener, this.tracker.orientationSensor);
          // Moves 70% toward the new azimuth the short way: current 350 and new 10 give 364, which
          // % 360 turns into 4.
          this.tracker.orientation[0] = this.tracker.interpolateAngle(this.tracker.orientation[0], values[0], 0.7D);
          this.tracker.orientation[0] %= 360;
          // Java's % keeps the sign of the dividend, so negative results need 360 added.
          if (this.tracker.orientation[0] < 0)
            this.tracker.orientation[0] += 360;
          this.tracker.orientation[1] = values[1];
          this.tracker.orientation[2] = values[2];
        }
        break;
      }
      case Sensor.TYPE_GYROSCOPE:
      {
        float[] values = event.values.clone();
        if ((this.tracker.recordSensorData) && (SensorFusion.isEnabled()))
          SensorFusion.addSensorData(4, values, event.timestamp);
        break;
      }
      default:
        break;
      }
    }
    else
    {
      float[] values = event.values.clone();
      // Replacing the reference, rather than writing elements, gives update() a whole sample to
      // copy.
      this.tracker.acceleration = values.clone();
      if ((this.tracker.recordSensorData) && (SensorFusion.isEnabled()))
        SensorFusion.addSensorData(1, values, event.timestamp);
      float[] linear = this.tracker.removeGravity(values[0], values[1], values[2]);
      if (++this.tracker.accelerometerCount >= 20)
      {
        // This is the squared linear magnitude, so the limits 4.0 and 0.01 match magnitudes of 2
        // and 0.1. Between them the state is kept, which gives hysteresis.
        double energy = linear[0] * linear[0] + linear[1] * linear[1] + linear[2] * linear[2];
        if (this.tracker.motionState == 0)
        {
          if (energy > 4.0D)
            this.tracker.motionState = 1;
        }
        else if (energy < 0.009999999776482582D)
        {
          this.tracker.motionState = 0;
        }
      }
    }
  }
}
