package com.solmero.android.splash;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
