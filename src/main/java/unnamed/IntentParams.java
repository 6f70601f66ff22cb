package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.solmero.android.ocr.idcard.IDCardDto;

/**
 * 以一个 Bundle 传给界面的参数（extra "params"），其中 "idCardDto" 为身份证识别结果
 */
public class IntentParams {
    public static final String EXTRA_PARAMS = "params";

    private IntentParams() {
    }

    public static Bundle getBundle(Intent intent) {
        return intent.getBundleExtra(EXTRA_PARAMS);
    }

    public static IDCardDto getIdCardDto(Intent intent) {
        Bundle bundle = getBundle(intent);
        return bundle == null ? null : (IDCardDto) bundle.getParcelable("idCardDto");
    }
}
