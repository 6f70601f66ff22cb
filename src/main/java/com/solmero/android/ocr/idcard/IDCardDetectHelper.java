package com.solmero.android.ocr.idcard;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * 拍摄并识别身份证
 * 结果：RESULT_OK 时 parseResult（正面）或 getBackResult（反面）；识别失败后用户选择手动填写时为
 * RESULT_CANCELED，带 extra_id_card_manual_input 和拍到的照片
 */
public class IDCardDetectHelper {
    static final String EXTRA_CAPTURE_TYPE = "extra_capture_type";
    static final String EXTRA_MANUAL_INPUT = "extra_id_card_manual_input";
    private static final String EXTRA_FRONT = "extra_id_card_front";
    private static final String EXTRA_BACK = "extra_id_card_back";
    /**
     * 识别失败这么多次后，可以手动填写
     */
    private static final int FAILED_TIMES_BEFORE_WRITE_BY_HAND = 3;

    private static final IDCardDetectHelper INSTANCE = new IDCardDetectHelper(IDCardDetectOptions.builder().build());
    private static int failedTimes;

    private final IDCardDetectOptions options;

    public static IDCardDetectHelper create(@NonNull IDCardDetectOptions options) {
        return new IDCardDetectHelper(options);
    }

    public static IDCardDetectHelper getInstance() {
        return INSTANCE;
    }

    private IDCardDetectHelper(IDCardDetectOptions options) {
        this.options = options;
    }

    public void startForResult(@NonNull Activity activity, int requestCode) {
        Intent intent = new Intent(activity, IDCardDetectActivity.class);
        intent.putExtra(EXTRA_CAPTURE_TYPE, options.getCardSide());
        activity.startActivityForResult(intent, requestCode);
    }

    public void onRecognizeFailed() {
        failedTimes++;
    }

    public boolean canWriteByHand() {
        return failedTimes >= FAILED_TIMES_BEFORE_WRITE_BY_HAND;
    }

    public static Intent putFrontResult(String name, String idNumber, String address, String birth, String sex, String nation, String imagePath, @NonNull Intent intent) {
        IDCardFrontDto front = new IDCardFrontDto().setName(name).setIdNumber(idNumber).setAddress(address)
                .setBirth(birth).setSex(sex).setNation(nation).setFilepath(imagePath);
        return intent.putExtra(EXTRA_FRONT, front);
    }

    public static Intent putBackResult(String office, String validDate, String imagePath, @NonNull Intent intent) {
        return intent.putExtra(EXTRA_BACK, new IDCardBackDto().setOffice(office).setValidDate(validDate).setFilepath(imagePath));
    }

    public static IDCardFrontDto parseResult(@NonNull Intent data) {
        return data.getParcelableExtra(EXTRA_FRONT);
    }

    public static IDCardBackDto getBackResult(@NonNull Intent data) {
        return data.getParcelableExtra(EXTRA_BACK);
    }
}
