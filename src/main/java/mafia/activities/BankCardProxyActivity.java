/*
 * Invisible launcher that starts the bank card scanner and decides where its result goes. onCreate
 * reads the upload options from its intent, sets the access info and starts the scan with request
 * code 1001. onActivityResult then either opens BankCardConfirmActivity or uploads in the
 * background, reports the number to the static scan listener and finishes. The listener is static,
 * so setScanListener must be called before this activity is started, and the listener stays set
 * for later scans until it is replaced.
 */
package mafia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solmero.android.ocr.bankcard.BankCardDto;
import com.misaza.HeroApplication;
import com.cytalin.face.livenessdetectorsdk.datatype.AccessInfo;

import mafia.MafiaOcrView;
import mafia.R;

import unnamed.BankCardScanner;
import unnamed.OcrUploader;

// 启动银行卡识别，识别结果交给确认页或扫描监听器

public class BankCardProxyActivity extends Activity {

    public String tag = "BankCardProxyActivity";

    /**
     * Static, so one listener is shared by every instance and outlives each one.
     */
    private static OcrConfirmActivity.OcrConfirmScanListener scanListener;

    private String cardNumber;
    private String filePath;
    private String fileName = null;
    private boolean autoUpload = false;
    private String url;
    private boolean needConfirm;

    /**
     * url, autoUpload and canEdit are read again from the launching intent instead of from the
     * fields, and canEdit defaults to false; finish() keeps this invisible activity off the back
     * stack.
     */
    private void startConfirmActivity() {
        Intent intent = new Intent(this, BankCardConfirmActivity.class);
        intent.putExtra("scanType", "bankCard");
        intent.putExtra("contentFirst", cardNumber);
        intent.putExtra("scanFilePath", filePath);
        intent.putExtra("url", getIntent().getStringExtra("url"));
        intent.putExtra("autoUpload", getIntent().getBooleanExtra("autoUpload", false));
        intent.putExtra("canEdit", getIntent().getBooleanExtra("canEdit", false));
        if (fileName != null) {
            intent.putExtra("fileName", fileName);
        }
        startActivity(intent);
        finish();
    }

    public static void setScanListener(OcrConfirmActivity.OcrConfirmScanListener listener) {
        BankCardProxyActivity.scanListener = listener;
    }

    /**
     * The upload runs on a new thread that is not tied to this activity's lifecycle, so it keeps
     * going after finish(); all three callbacks are empty.
     */
    protected void uploadInBackground(final String url, final String filePath, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OcrUploader uploader = OcrUploader.getInstance();
                uploader.upload(url, filePath, fileName, new OcrUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String clientFileName, Object resultObj) {

                    }

                    @Override
                    public void onFailure(String clientFileName, Object resultObj) {

                    }

                    @Override
                    public void onComplete(String clientFileName, Object resultObj) {

                    }
                }, MafiaOcrView.getSessionId());
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the
        // activity open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // A null extra keeps the card number that was already there.
                    String updatedBankCard = data.getStringExtra("updatedBankCard");
                    if (updatedBankCard != null) {
                        cardNumber = updatedBankCard;
                    }
                    break;

                case 1001:
                    BankCardDto bankCardDto = BankCardScanner.parseResult(data);
                    Log.i(tag, String.format("-BankCardTestActivity-, onActivityResult, bankcard: %s", bankCardDto));
                    cardNumber = bankCardDto.getCardNumber();
                    filePath = bankCardDto.getFilepath();
                    // needConfirm defaults to true in onCreate, so the confirmation screen is used
                    // unless the caller turns it off.
                    if (needConfirm) {
                        startConfirmActivity();
                    } else {
                        // 不需要人工确认，如果开启自动上传则在后台上传
                        if (autoUpload && url != null) {
                            // An empty base name is used here, unlike the confirmation screen,
                            // which falls back to a timestamp.
                            String uploadFileName = OcrConfirmActivity.buildFileName("bankCard", "");
                            if (fileName != null) {
                                // 优先使用动态设置的上传文件名
                                uploadFileName = fileName;
                            }
                            uploadInBackground(url, filePath, uploadFileName);
                        }
                        // finish() only schedules the close, so the listener below still runs
                        // within this call; it is skipped when the scanner gave no card number.
                        finish();
                        if (scanListener != null && cardNumber != null)
                            scanListener.onScanSuccess(2, cardNumber, null, null);
                    }
                    break;

                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);

        // Every option is read once here and kept in fields for onActivityResult.
        needConfirm = getIntent().getBooleanExtra("needConfirm", true);
        // 接收动态设置的上传参数
        url = getIntent().getStringExtra("url");
        autoUpload = getIntent().getBooleanExtra("autoUpload", false);
        fileName = getIntent().getStringExtra("fileName");

        // The access info singleton is set before the scan starts, on every creation of this
        // activity.
        AccessInfo accessInfo = AccessInfo.getInstance();
        accessInfo.setAccessInfo("testid", "testid");

        // Registered with the application here and removed in onDestroy, so each instance is added
        // and removed once.
        if (HeroApplication.getInstance() != null)
            HeroApplication.getInstance().addActivity(this);

        BankCardScanner.getInstance().startScan(this, 1001);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (HeroApplication.getInstance() != null)
            HeroApplication.getInstance().removeActivity(this);
    }
}
