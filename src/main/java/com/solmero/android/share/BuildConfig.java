package com.solmero.android.share;

public final class BuildConfig {
}
