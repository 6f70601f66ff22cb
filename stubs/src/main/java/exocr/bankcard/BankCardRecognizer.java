// A stand-in for the exocr bank card SDK's recognizer, a native engine that is not here: the number is the one the
// photo's text gives (stub.device.PictureText, the line "卡号"), the card picture and the frame are the photo. A
// photo without it gives a result with no characters, as the engine's for a photo it can't read.
package exocr.bankcard;

import android.graphics.BitmapFactory;

import stub.device.PictureText;

public final class BankCardRecognizer {
    private BankCardRecognizer() {
    }

    public static EXBankCardInfo recognize(byte[] imageData) {
        EXBankCardInfo info = new EXBankCardInfo();
        info.fullImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        info.bitmap = info.fullImage;
        String number = info.fullImage == null ? null : PictureText.value(PictureText.comment(imageData), "卡号");
        if (number != null) {
            info.strNumbers = number;
            info.charCount = number.replace(" ", "").length();
        }
        return info;
    }
}
