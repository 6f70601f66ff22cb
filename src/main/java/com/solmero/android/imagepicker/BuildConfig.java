package com.solmero.android.imagepicker;

public final class BuildConfig {
}
