/*
 * Counts steps and estimates each step's length and heading from phone sensors, then reports both
 * to a HeadingListener. start() registers SensorEventHandler and schedules a timer task built from
 * this tracker every 30 ms. The handler writes samples, counters and the motion flag into
 * package-private fields, and update() works on snapshots of them. update() uses a 31-sample
 * window to judge motion and a six-slot ring to spot magnitude drops that count as steps. Before
 * 20 accelerometer events arrive, update() does nothing and the getters return placeholders.
 * stop() undoes start() so it can run again.
 */
package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.baidu.location.indoor.mapversion.SensorFusion;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class IndoorStepTracker
{
  /**
   * Created by start() and cancelled, purged and set to null by stop(); a cancelled Timer cannot
   * schedule again, so each start needs a new one.
   */
  Timer timer;
  private boolean started;
  /**
   * Incremented by SensorEventHandler per accelerometer event; below 20, update() returns at once,
   * getStateBits() returns 1 and getStepCount() returns -1.
   */
  int accelerometerCount;
  /**
   * Incremented per orientation event; the handler only validates and smooths the heading from the
   * 20th event on.
   */
  int orientationCount;
  private final long updatePeriod = 30L;
  /**
   * While true and SensorFusion is enabled, the handler forwards raw samples to SensorFusion; it
   * is cleared when a sensor registration throws or when map mode is first enabled.
   */
  boolean recordSensorData = true;
  private boolean mapModeEnabled = false;
  private boolean mapModeApplied = false;
  /**
   * 0 means still and 1 means moving; volatile because both the event handler and update() write
   * it. The handler drops it to 0 on very low linear energy, and update() keeps 0 only if the
   * window judged next is also quiet.
   */
  volatile int motionState = 1;
  /**
   * Accumulates motion verdicts by OR: addStateBits(1) sets it to 1 and addStateBits(0) leaves it
   * unchanged, so after resetState() it reads 1 if any window since then was judged moving.
   */
  private int stateBits = 1;
  /**
   * Low-pass state for removeGravity(); it starts at zero, so early outputs still hold most of
   * gravity (the initial error shrinks by 0.8 per sample, about 1% left after 20).
   */
  private float[] gravity = new float[3];
  /**
   * Latest raw accelerometer sample, gravity included; the handler swaps in a new array per event
   * rather than writing elements.
   */
  float[] acceleration = new float[] { 0.0F, 0.0F, 0.0F };
  double[] orientation = new double[] { 0.0D, 0.0D, 0.0D };
  private int windowSize = 31;
  /**
   * Takes one magnitude per update(); each time it wraps, its variance decides the motion state.
   */
  private double[] magnitudeWindow = new double[this.windowSize];
  private int magnitudeIndex = 0;
  /**
   * The six most recent magnitudes as a ring; recentIndex always points at the slot written next,
   * which holds the oldest value.
   */
  private double[] recentMagnitudes = new double[6];
  private int recentIndex = 0;
  /**
   * Wall-clock time of the last counted step; a new step needs more than minStepInterval (440 ms)
   * since then.
   */
  private long lastStepTime = 0L;
  private int stepCount = 0;
  private int samplesSinceStep = 0;
  private double baseMagnitude = 0.0D;
  private double maxMagnitude = 0.0D;
  /**
   * Starts high so the first sample becomes the minimum; both extremes are reset to the current
   * magnitude at each step.
   */
  private double minMagnitude = 100.0D;
  /**
   * Step length is 0.42 times the fourth root of the magnitude range since the last step, clamped
   * to 0.5–0.85; a range of 4 gives 0.42 × √2 ≈ 0.59.
   */
  private double minStepLength = 0.5D;
  private double stepLength = this.minStepLength;
  private double maxStepLength = 0.85D;
  private double stepLengthFactor = 0.42D;
  private int lastState = -1;
  private float headingOffset = 0.0F;
  /**
   * Ring of the last 20 orientation azimuths written by the handler; all slots start at 0.
   */
  int headingHistorySize = 20;
  int headingHistoryIndex = 0;
  double[] headingHistory = new double[this.headingHistorySize];
  /**
   * Set by the handler once 20 orientation events have arrived; update() reports a step to the
   * listener only when this is true or a fused heading was used.
   */
  boolean orientationValid = false;
  /**
   * -1 until the first step is detected; afterwards the adjusted heading of the latest step, in
   * 0–360.
   */
  private double lastHeading = -1.0D;
  /**
   * Stays null if collectSensorFlags() throws.
   */
  private String sensorFlags = null;
  public SensorEventListener sensorListener = new SensorEventHandler(this);
  /**
   * Minimum drop, in acceleration units, from one of the five earlier samples to the newest that
   * counts as a step.
   */
  private double stepThreshold = 1.6D;
  private int minStepInterval = 440;
  SensorManager sensorManager;
  private int samplingRate;
  private Sensor accelerometer;
  Sensor orientationSensor;
  private Sensor gyroscope;
  private HeadingListener headingListener;

  /**
   * Any exception here is swallowed, so the sensor fields may stay null; start() checks them
   * before registering.
   */
  private IndoorStepTracker(Context context, int samplingRate)
  {
    try
    {
      this.sensorManager = ((SensorManager)context.getSystemService(Context.SENSOR_SERVICE));
      this.samplingRate = samplingRate;
      this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      this.orientationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
      // The gyroscope is looked up only when SensorFusion is enabled and stays null otherwise;
      // getDefaultSensor returns null for any sensor the device lacks.
      if (SensorFusion.isEnabled())
      {
        this.gyroscope = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
      }
      collectSensorFlags();
    }
    catch (Exception e)
    {
    }
  }

  public IndoorStepTracker(Context context, HeadingListener headingListener)
  {
    // Every registration uses SENSOR_DELAY_GAME; the listener is stored after delegation, so it is
    // set even if the sensor lookup failed.
    this(context, SensorManager.SENSOR_DELAY_GAME);
    this.headingListener = headingListener;
  }

  // Moves from one angle towards another by the given fraction, taking the shorter way around the circle.
  double interpolateAngle(double from, double to, double fraction)
  {
    // For example, from 350 to 10 with fraction 0.7: delta -340 becomes 20, giving 364. Results
    // can leave 0–360, so callers must normalise.
    double delta = to - from;
    if (delta < -180.0D)
    {
      delta += 360.0D;
    }
    else if (delta > 180.0D)
    {
      delta -= 360.0D;
    }
    return from + fraction * delta;
  }

  // Sample variance of the given values.
  private double variance(double[] values)
  {
    int length = values.length;
    double squares = 0.0D;
    double sum = 0.0D;
    // Two passes, the mean first and then the squared deviations; with the 31-slot window the
    // divisor is 30.
    for (int i = 0; i < length; i++)
    {
      sum += values[i];
    }
    double mean = sum / length;
    for (int i = 0; i < length; i++)
    {
      squares += (values[i] - mean) * (values[i] - mean);
    }
    return squares / (length - 1);
  }

  private void addRecentMagnitude(double magnitude)
  {
    // recentIndex is kept in 0–5, so after the write it points at the oldest value.
    this.recentMagnitudes[(this.recentIndex % 6)] = magnitude;
    this.recentIndex += 1;
    this.recentIndex %= 6;
  }

  private synchronized void addStateBits(int bits)
  {
    // OR can only set bits; resetState() is the one way to clear them.
    this.stateBits = (bits | this.stateBits);
  }

  // Low-pass filters gravity and returns the acceleration with gravity removed.
  float[] removeGravity(float x, float y, float z)
  {
    // Per axis: gravity = 0.8 × gravity + 0.2 × sample, then linear = sample − gravity. With a
    // steady z of 9.8 and zero state, the first call gives gravity 1.96 and linear 7.84.
    float[] linear = new float[3];
    this.gravity[0] = (this.gravity[0] * 0.8F + x * 0.19999999F);
    this.gravity[1] = (this.gravity[1] * 0.8F + y * 0.19999999F);
    this.gravity[2] = (this.gravity[2] * 0.8F + 0.19999999F * z);
    linear[0] = (x - this.gravity[0]);
    linear[1] = (y - this.gravity[1]);
    linear[2] = (z - this.gravity[2]);
    return linear;
  }

  // True when one of the five previous magnitudes exceeds the latest one by more than the threshold.
  private boolean isStepPeak(double threshold)
  {
    for (int i = 1; i <= 5; i++)
    {
      // recentIndex - 1 is the newest slot. Adding 12 keeps the index non-negative: recentIndex 0,
      // i 5 gives (0 - 1 - 5 + 12) % 6 = 0. A step fires on a drop from an earlier sample to the
      // newest, not on a rise.
      if (this.recentMagnitudes[((this.recentIndex - 1 - i + 6 + 6) % 6)] - this.recentMagnitudes[((this.recentIndex - 1 + 6) % 6)] > threshold)
        return true;
    }
    return false;
  }

  final boolean hasHeadingData()
  {
    // Any slot above 1e-7 counts as data; slots start at 0, so this stays false until an
    // orientation event with a positive azimuth arrives, and readings of exactly 0 count as empty.
    boolean found = false;
    for (int i = 0; i < this.headingHistorySize; i++)
    {
      if (this.headingHistory[i] > 1.0E-007D)
      {
        found = true;
        break;
      }
    }
    return found;
  }

  // Builds a string of '0'/'1' flags telling which of the known sensor types the device has.
  private void collectSensorFlags()
  {
    // On any exception the stack trace is printed and sensorFlags keeps its previous value.
    try
    {
      // Each mapped sensor type owns a fixed position in the flag string.
      List<Sensor> sensorList = this.sensorManager.getSensorList(Sensor.TYPE_ALL);
      HashMap<Integer, Integer> flagIndex = new HashMap<>();
      flagIndex.put(Sensor.TYPE_ACCELEROMETER, 0);
      flagIndex.put(Sensor.TYPE_LINEAR_ACCELERATION, 1);
      flagIndex.put(Sensor.TYPE_GRAVITY, 2);
      flagIndex.put(Sensor.TYPE_GYROSCOPE, 3);
      flagIndex.put(Sensor.TYPE_MAGNETIC_FIELD, 4);
      flagIndex.put(Sensor.TYPE_ROTATION_VECTOR, 5);
      flagIndex.put(Sensor.TYPE_PRESSURE, 6);
      // The uncalibrated types exist only from API 18, so the string has 7 characters before that level
      // and 9 from it on.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
      {
        flagIndex.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, 7);
        flagIndex.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, 8);
      }
      // The flag length equals the number of mapped types, 7 or 9; on API 18 and above, a device
      // with only an accelerometer and a gyroscope gives "100100000".
      int size = flagIndex.size();
      char[] flags = new char[size];
      for (int i = 0; i < size; i++)
      {
        flags[i] = '0';
      }
      for (Sensor sensor : sensorList)
      {
        int type = sensor.getType();
        // Sensor types outside the map are skipped; several sensors of one type just set the same
        // flag.
        if (flagIndex.get(type) == null)
          continue;
        int index = flagIndex.get(type);
        if (index >= size)
          continue;
        flags[index] = '1';
      }
      this.sensorFlags = new String(flags);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void disableSensorRecording()
  {
    // Nothing in this class sets it back to true.
    this.recordSensorData = false;
  }

  final void update()
  {
    // Warm-up: no state changes until 20 accelerometer events have arrived.
    if (this.accelerometerCount < 20)
      return;
    long now = System.currentTimeMillis();
    float[] currentAcceleration = new float[3];
    boolean fusedHeading = false;
    // The snapshots keep one update consistent while the handler keeps replacing acceleration and
    // writing orientation elements.
    System.arraycopy(this.acceleration, 0, currentAcceleration, 0, 3);
    double[] currentOrientation = new double[3];
    System.arraycopy(this.orientation, 0, currentOrientation, 0, 3);
    // This is the magnitude of the raw sample, so at rest it is about the size of gravity rather
    // than zero.
    double magnitude = Math.sqrt(currentAcceleration[0] * currentAcceleration[0] + currentAcceleration[1] * currentAcceleration[1] + currentAcceleration[2] * currentAcceleration[2]);
    this.magnitudeWindow[this.magnitudeIndex] = magnitude;
    addRecentMagnitude(magnitude);
    this.samplesSinceStep += 1;
    // Because of the else, a sample that raises the maximum never lowers the minimum in the same
    // call.
    if (magnitude > this.maxMagnitude)
    {
      this.maxMagnitude = magnitude;
    }
    else if (magnitude < this.minMagnitude)
    {
      this.minMagnitude = magnitude;
    }
    this.magnitudeIndex += 1;
    // Every 31 calls the window is judged: motionState stays 0 only if the handler had already set
    // it to 0 and the variance is below 0.3; otherwise it is forced back to 1.
    if (this.magnitudeIndex == this.windowSize)
    {
      this.magnitudeIndex = 0;
      double magnitudeVariance = variance(this.magnitudeWindow);
      if ((this.motionState == 0) && (magnitudeVariance < 0.3D))
      {
        addStateBits(0);
        this.motionState = 0;
      }
      else
      {
        addStateBits(1);
        this.motionState = 1;
      }
    }
    // Both conditions are needed, a drop larger than stepThreshold and more than 440 ms since the
    // previous step, so several drops within that time count once.
    if ((now - this.lastStepTime > this.minStepInterval) && (isStepPeak(this.stepThreshold)))
    {
      this.stepCount += 1;
      this.lastStepTime = now;
      double heading = currentOrientation[0];
      double orientationHeading = currentOrientation[0];
      // The fused heading is used only with recording on, map mode on and SensorFusion enabled;
      // NaN or negative values fall back to the orientation azimuth, but fusedHeading is still
      // set.
      if ((this.recordSensorData) && (this.mapModeEnabled) && (SensorFusion.isEnabled()))
      {
        heading = SensorFusion.getHeading()[0];
        if ((Double.isNaN(heading)) || (heading < 0.0D))
          heading = currentOrientation[0];
        fusedHeading = true;
      }
      // The measured range is trusted only when 1 to 39 calls have passed since the last step; a
      // longer gap falls back to the minimum length.
      if ((this.samplesSinceStep < 40) && (this.samplesSinceStep > 0))
      {
        this.stepLength = (Math.sqrt(Math.sqrt(this.maxMagnitude - this.minMagnitude)) * this.stepLengthFactor);
        if (this.stepLength > this.maxStepLength)
        {
          this.stepLength = this.maxStepLength;
        }
        else if (this.stepLength < this.minStepLength)
        {
          this.stepLength = this.minStepLength;
        }
      }
      else
      {
        this.stepLength = this.minStepLength;
      }
      // A single ±360 correction maps the result into 0–360: heading 350 with offset 20 gives 370,
      // then 10.
      double adjustedHeading = heading + this.headingOffset;
      if (adjustedHeading > 360.0D)
        adjustedHeading -= 360.0D;
      if (adjustedHeading < 0.0D)
        adjustedHeading += 360.0D;
      // Counts the current sample as the first of the next step, whose range starts from this
      // magnitude.
      this.samplesSinceStep = 1;
      this.maxMagnitude = magnitude;
      this.minMagnitude = magnitude;
      this.lastHeading = adjustedHeading;
      // The listener must be non-null here; the public constructor is where it is set.
      if ((this.orientationValid) || (fusedHeading))
        this.headingListener.onHeadingChanged(this.stepLength, adjustedHeading);
    }
  }

  public void start()
  {
    // Repeated calls while started do nothing.
    if (!this.started)
    {
      // Without an accelerometer nothing is registered, no timer starts and started stays false,
      // so the orientation sensor is skipped too.
      if (this.accelerometer != null)
      {
        try
        {
          this.sensorManager.registerListener(this.sensorListener, this.accelerometer, this.samplingRate);
        }
        catch (Exception e)
        {
          // A failed registration clears recording, but the timer still starts.
          this.recordSensorData = false;
        }
        // The timer runs on a non-daemon thread, so stop() must be called for that thread to end.
        this.timer = new Timer("UpdateData", false);
        UpdateDataTask task = new UpdateDataTask(this);
        // First run after 500 ms, then every 30 ms.
        this.timer.schedule(task, 500L, 30L);
        this.started = true;
      }
      if ((this.started) && (this.orientationSensor != null))
      {
        try
        {
          this.sensorManager.registerListener(this.sensorListener, this.orientationSensor, this.samplingRate);
        }
        catch (Exception e)
        {
          this.recordSensorData = false;
        }
      }
    }
  }

  public void setMapModeEnabled(boolean enabled)
  {
    this.mapModeEnabled = enabled;
    // Only the first enable per start/stop cycle disables recording, since stop() resets
    // mapModeApplied; disabling map mode does not turn recording back on.
    if ((enabled) && (!this.mapModeApplied))
    {
      disableSensorRecording();
      this.mapModeApplied = true;
    }
  }

  public void stop()
  {
    if (this.started)
    {
      try
      {
        // Unregisters this listener from all sensors at once.
        this.sensorManager.unregisterListener(this.sensorListener);
      }
      catch (Exception e)
      {
      }
      // SensorFusion is released only when enabled, matching the checks around every addSensorData
      // call.
      if (SensorFusion.isEnabled())
        SensorFusion.release();
      this.timer.cancel();
      this.timer.purge();
      this.timer = null;
      this.started = false;
      // Lets setMapModeEnabled(true) disable recording again after a restart.
      this.mapModeApplied = false;
    }
  }

  public synchronized int getStateBits()
  {
    // During warm-up this reports 1 regardless of the accumulated bits.
    if (this.accelerometerCount < 20)
      return 1;
    return this.stateBits;
  }

  public synchronized int getStepCount()
  {
    // -1 means warm-up is not over; the count is kept across stop() and start().
    if (this.accelerometerCount < 20)
      return -1;
    return this.stepCount;
  }

  public double getHeading()
  {
    return this.lastHeading;
  }

  public synchronized void resetState()
  {
    // After this, the bits reflect only windows judged from now on.
    this.stateBits = 0;
  }

  public boolean isMapModeEnabled()
  {
    return this.mapModeEnabled;
  }

  protected String getSensorFlags()
  {
    return this.sensorFlags;
  }

  public interface HeadingListener
  {
    /**
     * Called once per detected step, on the thread that runs update(), with the current step
     * length and the adjusted heading in 0–360.
     */
    void onHeadingChanged(double stepLength, double heading);
  }
}
