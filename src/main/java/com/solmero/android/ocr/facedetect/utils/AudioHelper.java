/*
 * Temporarily sets the music stream to a configured share of its maximum volume and later puts the
 * old level back. adjustVolume saves the current level before changing it, and restoreVolume
 * writes that saved level back, so restore is meant to follow adjust. Both return at once unless a
 * boolean resource turns the feature on.
 */
package com.solmero.android.ocr.facedetect.utils;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;

import com.solmero.android.ocr.facedetect.R;

public class AudioHelper {

    private Context context;
    private AudioManager audioManager;

    /**
     * Holds the level read by the latest adjustVolume and starts at 0.
     */
    private int previousVolume;

    public AudioHelper(Context context) {
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void adjustVolume() {
        if (!isAdjustEnabled()) {
            return;
        }
        previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int targetVolume = computeTargetVolume();
        // Flags 0 change the volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
    }

    public void restoreVolume() {
        if (!isAdjustEnabled()) {
            return;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0);
    }

    private int computeTargetVolume() {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        try {
            int targetRate = context.getResources().getInteger(R.integer.drface_adjust_audio_volume_rate);
            // The rate is a percentage: 50 with a maximum of 15 gives (int) 7.5 = 7, and a
            // negative rate or a missing resource gives 0.
            if (targetRate >= 0) {
                // rates above 100 are clamped to the maximum volume
                return targetRate <= 100 ? (int) (targetRate / 100f * maxVolume) : maxVolume;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A missing resource counts as disabled.
     */
    private boolean isAdjustEnabled() {
        boolean isAdjustEnabled = false;
        try {
            isAdjustEnabled = context.getResources().getBoolean(R.bool.drface_enable_adjust_audio_volume);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return isAdjustEnabled;
    }
}
