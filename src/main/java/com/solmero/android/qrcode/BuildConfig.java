package com.solmero.android.qrcode;

public final class BuildConfig {
}
