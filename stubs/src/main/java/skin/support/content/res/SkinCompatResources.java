/*
 * A small replacement of skin-support (skin.support) for this project: resources read from the
 * current skin. This project loads no skin, so they come from the app.
 */
package skin.support.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public final class SkinCompatResources {
    private SkinCompatResources() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    public static InputStream openRawResource(Context context, int resId) {
        return context.getResources().openRawResource(resId);
    }
}
