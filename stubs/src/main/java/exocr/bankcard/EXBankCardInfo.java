// A stand-in for the exocr bank card SDK: one recognition result (the card number, its length, the
// card picture and the whole frame).
package exocr.bankcard;

import android.graphics.Bitmap;

public class EXBankCardInfo {
    public String strNumbers = "";
    public int charCount;
    public Bitmap bitmap;
    public Bitmap fullImage;
}
