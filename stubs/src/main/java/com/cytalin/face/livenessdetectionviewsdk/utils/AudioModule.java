// A stand-in for the Cytalin liveness view SDK: plays the spoken hints, raw resources of the app named
// by the caller. A name the app has no clip for plays nothing.
package com.cytalin.face.livenessdetectionviewsdk.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class AudioModule {
    private MediaPlayer player;

    public void playAudio(Context context, String rawName) {
        int id = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
        if (id == 0) {
            return;
        }
        release();
        player = MediaPlayer.create(context, id);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
