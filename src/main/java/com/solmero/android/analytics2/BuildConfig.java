package com.solmero.android.analytics2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
