package com.solmero.android.foxtalk;

public final class BuildConfig {
}
