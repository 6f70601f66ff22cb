// A stand-in for the exocr ID card SDK, whose recognition is a native engine that is not here. It
// takes the photo it is given as the card picture (getMarkedCardImage) and reports, on the main thread,
// the fields the photo's text gives (stub.device.PictureText: "姓名", "性别", "民族", "出生", "住址",
// "公民身份号码" on the front, "签发机关", "有效期限" on the back), or onFailed, as the SDK does for a photo
// it can't read, when the side's name and number (office and dates) are not there.
package exocr.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import stub.device.PictureText;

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
        String text = cardImage == null ? null : PictureText.comment(imageData);
        if (side == 0 && PictureText.value(text, "姓名") != null && PictureText.value(text, "公民身份号码") != null) {
            handler.post(() -> listener.onRecognizedFront(PictureText.value(text, "姓名"), PictureText.value(text, "公民身份号码"),
                    PictureText.value(text, "住址"), PictureText.value(text, "出生"), PictureText.value(text, "性别"),
                    PictureText.value(text, "民族")));
            return;
        }
        if (side != 0 && PictureText.value(text, "签发机关") != null && PictureText.value(text, "有效期限") != null) {
            handler.post(() -> listener.onRecognizedBack(PictureText.value(text, "签发机关"), PictureText.value(text, "有效期限")));
            return;
        }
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
