package com.solmero.android.feedback;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
