package com.solmero.android.drprotection;

public final class BuildConfig {
}
