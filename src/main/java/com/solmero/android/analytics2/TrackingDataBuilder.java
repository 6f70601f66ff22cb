package com.solmero.android.analytics2;

/**
 * Builder for tracking data
 */
public interface TrackingDataBuilder {
}
