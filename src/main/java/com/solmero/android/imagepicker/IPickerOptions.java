package com.solmero.android.imagepicker;

import android.os.Parcelable;

/**
 * option must be a parcelable instance
 */
public interface IPickerOptions extends Parcelable { }
