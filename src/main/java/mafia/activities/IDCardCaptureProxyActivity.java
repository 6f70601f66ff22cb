/*
 * Runs an invisible step that starts the ID card scanner for the front or back side and routes the
 * scanner's answer onward. startCapture is called from both onCreate and onNewIntent; it reads the
 * launch extras into fields, which onActivityResult later uses to decide between opening the
 * matching confirm screen and reporting straight to the static scanCallback. openConfirmActivity
 * forwards those fields plus flags from the current intent, then closes this activity. Because
 * scanCallback is static, one listener is shared by every instance and must be set through
 * setScanCallback before launch.
 */
package mafia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solmero.android.ocr.idcard.IDCardDto;
import com.misaza.HeroApplication;
import com.cytalin.face.livenessdetectorsdk.datatype.AccessInfo;

import mafia.R;

import unnamed.IdCardScanner;
import unnamed.ScanConfig;

public class IDCardCaptureProxyActivity extends Activity {
    public final static String logTag = IDCardCaptureProxyActivity.class.getSimpleName();
    /**
     * Shared by all instances; when null, results are dropped and the activity still closes.
     */
    protected static OcrIDCardCaptureActivity.OcrIdCaptureScanListener scanCallback;
    private String url;
    private String scanType;
    private String name;
    private String idNumber;
    private String address;
    /**
     * Defaults to true when the launch intent has no "needConfirm" extra.
     */
    private boolean needConfirm;
    private String scanFilePath;
    private String type;

    /**
     * The "scanType" extra must be present, or the equals call throws NullPointerException. Only
     * "idcardBack" selects the back config; any other value, for example "passport", scans the
     * front. Request code 10 must match the case handled in onActivityResult.
     */
    private void startCapture(Intent intent) {
        url = intent.getStringExtra("url");
        scanType = intent.getExtras().getString("scanType");
        needConfirm = intent.getBooleanExtra("needConfirm", true);
        type = intent.getStringExtra("type");
        ScanConfig.Builder configBuilder = scanType.equals("idcardBack") ? ScanConfig.ID_CARD_BACK.newBuilder() : ScanConfig.ID_CARD_FRONT.newBuilder();
        configBuilder.setFlags(2);
        IdCardScanner.with(configBuilder.build()).start(this, 10);
    }
    /**
     * Replaces the static listener for all later scans, so it must be called before this activity
     * is started.
     */
    public static void setScanCallback(OcrIDCardCaptureActivity.OcrIdCaptureScanListener listener) {
        scanCallback = listener;
    }

    /**
     * The target screen is chosen from the scanType field, not the parameter: exactly
     * "idcardFront" opens the front screen and any other value opens the back screen. The
     * parameter only fills the "scanType" extra, and scanFilePath must already be set.
     */
    public void openConfirmActivity(String scanType, String name, String idNumber, String address) {
        Intent intent;
        if (this.scanType.equals("idcardFront")) {
            intent = new Intent(this, IdFrontConfirmActivity.class);
        } else {
            intent = new Intent(this, IdBackConfirmActivity.class);
        }
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("scanFilePath", scanFilePath);
        intent.putExtra("scanType", scanType);
        intent.putExtra("contentFirst", name);
        intent.putExtra("contentSecond", idNumber);
        intent.putExtra("address", address);
        // These flags come from the current launch intent and default to false when absent.
        intent.putExtra("is_continuous", getIntent().getBooleanExtra("is_continuous", false));
        intent.putExtra("autoUpload", getIntent().getBooleanExtra("autoUpload", false));
        intent.putExtra("canEdit", getIntent().getBooleanExtra("canEdit", false));
        // The fileName extra is added only when present, so the confirm screen can tell a supplied
        // name from none.
        if (getIntent().getStringExtra("fileName") != null) {
            intent.putExtra("fileName", getIntent().getStringExtra("fileName"));
        }
        startActivity(intent);
        // Finishing here keeps this invisible step out of the back stack once the confirm screen
        // is open.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the
        // activity open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    IDCardDto ocrResult = IdCardScanner.parseResult(data);
                    Log.i(logTag, "跳转页识别到身份证信息: " + scanType);
                    if (scanType.equals("idcardFront")) {
                        // When needConfirm is set, an incomplete read is not rejected. The confirm
                        // screen opens with what was read and the newly captured image.
                        if (TextUtils.isEmpty(ocrResult.getIdCardFront().getName()) || TextUtils.isEmpty(ocrResult.getIdCardFront().getIdNumber())) {
                            if (!needConfirm) {
                                if (scanCallback != null) {
                                    scanCallback.onScanSuccess(1, "", "", "");
                                }
                                finish();
                                break;
                            }
                        }
                        name = ocrResult.getIdCardFront().getName();
                        idNumber = ocrResult.getIdCardFront().getIdNumber();
                        address = ocrResult.getIdCardFront().getAddress();
                        scanFilePath = ocrResult.getIdCardFront().getFilepath();
                    } else {
                        // A back read counts as complete only when both the issuing office and the
                        // validity date are non-empty.
                        if (TextUtils.isEmpty(ocrResult.getIdCardBack().getOffice()) || TextUtils.isEmpty(ocrResult.getIdCardBack().getValidDate())) {
                            if (!needConfirm) {
                                if (scanCallback != null) {
                                    scanCallback.onScanSuccess(1, "", "", "");
                                }
                                finish();
                                break;
                            }
                        }
                        // The back side reuses the front's slots: office goes in name and the
                        // validity date in idNumber, so they reach the confirm screen as
                        // contentFirst and contentSecond, with an empty address.
                        name = ocrResult.getIdCardBack().getOffice();
                        idNumber = ocrResult.getIdCardBack().getValidDate();
                        address = "";
                        scanFilePath = ocrResult.getIdCardBack().getFilepath();
                    }
                    if (needConfirm) {
                        openConfirmActivity(scanType, name, idNumber, address);
                    } else {
                        finish();
                        if (scanCallback != null) {
                            scanCallback.onScanSuccess(1, name, idNumber, address);
                        }
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // The manual-input flag means the user chose to type the data in. With needConfirm,
            // only the captured image path is kept and the confirm screen opens with empty fields;
            // without it, empty values go to the listener.
            if (data != null && data.getBooleanExtra("extra_id_card_manual_input", false)) {
                if (needConfirm) {
                    IDCardDto ocrResult = IdCardScanner.parseResult(data);
                    if (scanType.equals("idcardFront")) {
                        scanFilePath = ocrResult.getIdCardFront().getFilepath();
                    } else {
                        scanFilePath = ocrResult.getIdCardBack().getFilepath();
                    }
                    openConfirmActivity(scanType, "", "", "");
                } else {
                    finish();
                    if (scanCallback != null) {
                        scanCallback.onScanSuccess(1, "", "", "");
                    }
                }
            } else {
                // A plain cancel closes without calling the listener.
                finish();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        AccessInfo.getInstance().setAccessInfo("testid", "testid");
        // Registers with the application's activity list only when the application instance
        // exists; onDestroy removes it under the same check.
        if(HeroApplication.getInstance() != null) {
            HeroApplication.getInstance().addActivity(this);
        }
        startCapture(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(HeroApplication.getInstance() != null) {
            HeroApplication.getInstance().removeActivity(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent matters because openConfirmActivity reads its flags through getIntent, which
        // would otherwise still return the first launch's extras.
        setIntent(intent);
        startCapture(intent);
    }




}
