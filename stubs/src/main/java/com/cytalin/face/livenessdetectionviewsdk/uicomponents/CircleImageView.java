// A stand-in for the Cytalin liveness view SDK: a round picture that shows the hint animation of the
// current action, its frames (drawables of the app, by name) in turn; a name the app has no drawable
// for is left out.
package com.cytalin.face.livenessdetectionviewsdk.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CircleImageView extends ImageView {
    private final List<Integer> frames = new ArrayList<>();
    private int frameMillis = 1000;
    private int index;
    private boolean running;
    private final Runnable nextFrame = this::showNextFrame;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        running = true;
        removeCallbacks(nextFrame);
        post(nextFrame);
    }

    public void stop() {
        running = false;
        removeCallbacks(nextFrame);
    }

    public void updateAnimation(List<String> frameNames, int frameMillis) {
        frames.clear();
        for (String name : frameNames) {
            int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
            if (id != 0) {
                frames.add(id);
            }
        }
        this.frameMillis = frameMillis;
        index = 0;
        if (running) {
            start();
        }
    }

    private void showNextFrame() {
        if (!running || frames.isEmpty()) {
            return;
        }
        setImageResource(frames.get(index % frames.size()));
        index++;
        postDelayed(nextFrame, frameMillis);
    }
}
