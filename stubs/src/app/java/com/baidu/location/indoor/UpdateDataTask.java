// A stand-in for a part of the Baidu location SDK: the timer task of IndoorStepTracker, which runs its
// update every period. It is compiled with the app (stubs/src/app/java), in the package of the two files it calls into.
package com.baidu.location.indoor;

import java.util.TimerTask;

class UpdateDataTask
  extends TimerTask
{
  private final IndoorStepTracker tracker;

  UpdateDataTask(IndoorStepTracker tracker)
  {
    this.tracker = tracker;
  }

  @Override
  public void run()
  {
    this.tracker.update();
  }
}
