/*
 * Declares a picker that launches a selection screen from an activity with optional typed,
 * parcelable options.
 */
package com.solmero.android.imagepicker;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IPicker<T extends IPickerOptions> {
    void show(@NonNull Activity activity, int requestCode, @Nullable T options);
}
