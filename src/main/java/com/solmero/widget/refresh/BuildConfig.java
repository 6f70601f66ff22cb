package com.solmero.widget.refresh;

public final class BuildConfig {
}
