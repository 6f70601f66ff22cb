package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.solmero.android.ocr.idcard.IDCardBackDto;
import com.solmero.android.ocr.idcard.IDCardDetectHelper;
import com.solmero.android.ocr.idcard.IDCardDetectOptions;
import com.solmero.android.ocr.idcard.IDCardDto;
import com.solmero.android.ocr.idcard.IDCardFrontDto;

/**
 * 拍摄并识别身份证的一面（ocr 模块的身份证识别界面），结果为正反两面，没有拍的一面为空
 */
public class IdCardScanner {
    private final ScanConfig config;

    private IdCardScanner(ScanConfig config) {
        this.config = config;
    }

    public static IdCardScanner with(ScanConfig config) {
        return new IdCardScanner(config);
    }

    public void start(Activity activity, int requestCode) {
        IDCardDetectHelper.create(IDCardDetectOptions.builder().setDetectType(config.flags).cardSide(config.side).build())
                .startForResult(activity, requestCode);
    }

    public static IDCardDto parseResult(Intent data) {
        IDCardFrontDto front = IDCardDetectHelper.parseResult(data);
        IDCardBackDto back = IDCardDetectHelper.getBackResult(data);
        return new IDCardDto(front != null ? front : new IDCardFrontDto(), back != null ? back : new IDCardBackDto());
    }
}
