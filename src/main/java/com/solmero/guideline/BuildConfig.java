package com.solmero.guideline;

public final class BuildConfig {
}
