package com.solmero.speedloan1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
