// A stand-in for the exocr ID card SDK: the result of a recognition.
package exocr.idcard;

public interface RecognizeListener {
    void onRecognizedFront(String name, String idNumber, String address, String birth, String sex, String nation);

    void onRecognizedBack(String office, String validDate);

    void onFailed(Throwable throwable);
}
