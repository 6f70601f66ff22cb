/*
 * An activity that only forwards onCreate to its superclass, with no layout or behavior of its
 * own.
 */
package com.solmero.android.fastlogin.router;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class RouterResponseActivity extends AppCompatActivity {

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
