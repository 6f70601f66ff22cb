// A stand-in for the exocr ID card SDK, whose recognition is a native engine that is not here. It
// takes the photo it is given as the card picture (getMarkedCardImage) and, having no engine to read
// it, reports onFailed on the main thread, as the SDK does for a photo it can't read.
package exocr.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class IDPhoto {
    private final RecognizeListener listener;
    private final int side;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap cardImage;

    /** side: 0 for the front of the card, 1 for the back. */
    public IDPhoto(Context context, int side, RecognizeListener listener) {
        this.side = side;
        this.listener = listener;
    }

    public void photoRec(byte[] imageData) {
        cardImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        String sideName = side == 0 ? "front" : "back";
        handler.post(() -> listener.onFailed(new IllegalStateException("The " + sideName + " of the ID card could not be read")));
    }

    public Bitmap getMarkedCardImage() {
        return cardImage;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        cardImage = null;
    }
}
