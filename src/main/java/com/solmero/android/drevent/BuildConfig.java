package com.solmero.android.drevent;

/**
 * The Class BuildConfig.
 */
public final class BuildConfig {
}
