package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import exocr.idcard.IDPhoto;
import exocr.idcard.RecognizeListener;

/**
 * 识别拍到的身份证图片（exocr）：正面为姓名、号码、住址，反面为签发机关、有效期限（住址为空），识别不出为空；
 * 卡片图放在 bitmap 和 BitmapCache.bitmap 中交给确认页。
 */
public class IdCardRecognizer {
    public static Bitmap bitmap;

    private final Context context;
    private final RecognizeCallback callback;
    private IDPhoto idPhoto;

    public interface RecognizeCallback {
        void onResult(String first, String second, String address);
    }

    public IdCardRecognizer(Context context, RecognizeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * scanType: idcardBack 为反面，其他为正面
     */
    public void recognize(byte[] image, String scanType) {
        if (idPhoto != null) {
            idPhoto.release();
        }
        idPhoto = new IDPhoto(context, "idcardBack".equals(scanType) ? 1 : 0, new RecognizeListener() {
            @Override
            public void onRecognizedFront(String name, String idNumber, String address, String birth, String sex, String nation) {
                keepImage();
                callback.onResult(name, idNumber, address);
            }

            @Override
            public void onRecognizedBack(String office, String validDate) {
                keepImage();
                callback.onResult(office, validDate, "");
            }

            @Override
            public void onFailed(Throwable throwable) {
                callback.onResult("", "", "");
            }
        });
        idPhoto.photoRec(image);
    }

    private void keepImage() {
        bitmap = idPhoto.getMarkedCardImage();
        BitmapCache.bitmap = bitmap;
    }
}
