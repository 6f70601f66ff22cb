package unnamed;

import android.graphics.Bitmap;

/**
 * 身份证识别拍到的卡片图，交给确认页
 */
public class BitmapCache {
    public static Bitmap bitmap;

    private BitmapCache() {
    }
}
