// A stand-in for the Geetest GT3 SDK: the view that plays its animated logo while the captcha loads.
// It shows the logo picture as it is.
package com.geetest.gt3unbindsdk.Bind;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GT3GifView extends ImageView {

    public GT3GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifResource(int resId) {
        setImageResource(resId);
    }

    public void play() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }
}
