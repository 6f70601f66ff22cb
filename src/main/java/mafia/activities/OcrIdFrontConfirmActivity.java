/*
 * Shows the captured front side of an ID card with name, number and address fields, and handles
 * what follows confirm. onCreate sets pendingUpload unconditionally, so confirm goes through
 * submitFront. In continuous mode with an API host, submitFront first posts name, number and card
 * type for validation and uploads the image only when the reply has code 1; otherwise it uploads
 * straight away. Errors appear in a dismissable dialog. Once recognition completes, the values go
 * to the scan listener with type 1, and continuous mode then opens capture for the back side.
 */
package mafia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.misaza.HeroFragment;
import com.solmero.android.common.utils.BitmapUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mafia.MafiaOcrView;
import mafia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppInfo;
import unnamed.BitmapCache;
import unnamed.OcrUploader;

public class OcrIdFrontConfirmActivity extends OcrConfirmActivity {

    /**
     * Set when the validation reply carries message code 1, just before the image upload starts.
     */
    protected boolean uploaded = false;

    public String tag = "OcrIdFrontConfirmActivity";

    /**
     * Requires all three fields (address, name and number) to be non-empty, whereas
     * hasRequiredFields checks only name and number.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (!TextUtils.isEmpty(charSequence) && (recognizeSucceeded || pendingUpload)) {
                boolean canConfirm = true;
                canConfirm &= !TextUtils.isEmpty(addressInput.getText());
                canConfirm &= !TextUtils.isEmpty(idNameInput.getText());
                canConfirm &= !TextUtils.isEmpty(idNumberInput.getText());
                confirmButton.setEnabled(canConfirm);
            } else {
                confirmButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Reports with type 1 and recycles the shared bitmap; the caller finishes the screen
     * afterwards.
     */
    private void notifyScanSuccess(String idName, String idNumber, String address) {
        if (null != scanListener) {
            scanListener.onScanSuccess(1, idName, idNumber, address);
        }
        recycleBitmap(BitmapCache.bitmap);
    }

    /**
     * Clears recognizeSucceeded and shows progress before either path. The validation path uploads
     * the image later from the reply handler. The direct path uploads now, or hides progress and
     * shows the upload-failure message when the cached bitmap is no longer valid.
     */
    protected void submitFront(String idName, String idNumber, String address) {
        recognizeSucceeded = false;
        showProgressDialog();
        if (isContinuous && MafiaOcrView.getApiHost() != null) {
            // 身份证信息校验提交
            String url = MafiaOcrView.getApiHost() + "/api/v2/borrower/idinformation/validate";
            // cardType is sent as the "channel" field.
            postIdInfo(url, idName, idNumber, cardType);
        } else {
            String tstamp = buildFileName(scanType, generateTimestamp());
            String _fname = fileName != null ? fileName : tstamp;
            if (isBitmapValid(BitmapCache.bitmap)) {
                uploadBitmap(url, cacheDirName, BitmapCache.bitmap, _fname);
            } else {
                hideProgressDialog();
                showErrorDialog(null, getString(R.string.ocr_confirm_upload_fail));
            }
        }
    }

    /**
     * Builds a JSON body with the keys name, ssn and channel, and passes it to the uploader with a
     * handler that acts on the reply's message code.
     */
    protected void postIdInfo(String url, String idName, String idNumber, String channel) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("name", idName);
            jo.put("ssn", idNumber);
            jo.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The default Handler constructor binds to the calling thread's looper, so replies are
        // handled on that thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String em = null;
                // Code 1 sets uploaded and starts the image upload. Code 3 carries a JSONObject
                // whose first "errors" entry becomes the message. Any other code shows the generic
                // ID-card failure.
                switch (msg.what) {
                    case 1:
                        uploaded = true;
                        // 正式提交图片进行识别
                        String tstamp = buildFileName(scanType, generateTimestamp());
                        String _fname = fileName != null ? fileName : tstamp;
                        if (isBitmapValid(BitmapCache.bitmap)) {
                            uploadBitmap(OcrIdFrontConfirmActivity.this.url, cacheDirName, BitmapCache.bitmap, _fname);
                            // Returning here skips hideProgressDialog, so progress stays visible
                            // while the upload runs.
                            return;
                        }
                        em = getString(R.string.ocr_confirm_upload_fail);
                        break;
                    case 3:
                        JSONObject jo = (JSONObject) msg.obj;
                        // If "errors" is missing, is not an array, or is empty, em stays null:
                        // progress is hidden but no dialog appears.
                        if (jo.has("errors")) {
                            try {
                                Object eobj = jo.get("errors");
                                if (eobj instanceof JSONArray) {
                                    if (((JSONArray) eobj).length() > 0) {
                                        em = ((JSONArray) eobj).getString(0);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        em = getString(R.string.ocr_confirm_idcard_fail);
                        break;
                }
                hideProgressDialog();
                if (em != null) {
                    showErrorDialog(null, em);
                }
                super.handleMessage(msg);
            }
        };
        OcrUploader.postJson(url, handler, jo);
    }

    /**
     * Builds a dialog with a single dismiss button. It can also be dismissed with back or by
     * tapping outside; title may be null, as both callers pass.
     */
    protected void showErrorDialog(String title, String message) {
        // 显示dialog内容
        AlertDialog.Builder alert = HeroFragment.createAlertDialog(this, title, message);
        alert.setNegativeButton(R.string.isee, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        });
        AlertDialog alertdDialog = alert.create();
        alertdDialog.setCanceledOnTouchOutside(true);
        alertdDialog.setCancelable(true);
        VdsAgent.showDialog(alertdDialog);
    }

    @Override
    public void onRescan() {
        // Rescan restarts capture for the same side through initProgressDialog.
        initProgressDialog();
    }

    @Override
    public void onConfirm() {
        // pendingUpload is set in onCreate, so confirm normally goes through submitFront.
        if (pendingUpload) {
            submitFront(idNameInput.getText().toString(),
                idNumberInput.getText().toString(),
                addressInput.getText().toString());
        } else {
            notifyScanSuccess(idNameInput.getText().toString(),
                idNumberInput.getText().toString(),
                addressInput.getText().toString());
            finish();
        }
    }

    @Override
    public void onRecognized() {
        // With an upload pending, the listener receives the current field values with type 1.
        // Continuous mode then opens back-side capture and leaves this screen open; other modes
        // recycle the bitmap and close.
        if (!pendingUpload) {
            fillFields();
            if (hasRequiredFields()) {
                confirmButton.setEnabled(true);
            }
        } else {
            //完成处理，回到扫描界面
            if (null != scanListener) {
                scanListener.onScanSuccess(1,
                    idNameInput.getText().toString(),
                    idNumberInput.getText().toString(),
                    addressInput.getText().toString());
            }
            if (isContinuous) {
                bindViews();
            } else {
                recycleBitmap(BitmapCache.bitmap);
                finish();
            }
        }
    }

    // 转去扫描身份证背面
    protected void bindViews() {
        // The scan type is fixed to "idcardBack" and is_continuous is forced true. This screen is
        // not finished, so it stays beneath the capture screen.
        recycleBitmap(BitmapCache.bitmap);
        Intent intent = new Intent(this, OcrIDCardCaptureActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("scanType", "idcardBack");
        intent.putExtra("is_continuous", true);
        intent.putExtra("autoUpload", autoUpload);
        intent.putExtra("canEdit", canEdit);
        startActivity(intent);
    }

    /**
     * Recycles the bitmap, restarts capture for the same side with the same flags plus cardType as
     * "type", then finishes this screen.
     */
    protected void initProgressDialog() {

        recycleBitmap(BitmapCache.bitmap);

        Intent it = new Intent(this, OcrIDCardCaptureActivity.class);
        it.putExtra("url", url);
        it.putExtra("scanType", scanType);
        it.putExtra("is_continuous", isContinuous);
        it.putExtra("autoUpload", autoUpload);
        it.putExtra("canEdit", canEdit);
        it.putExtra("type", cardType);
        startActivity(it);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Result code 9999 marks a back press for any caller waiting on the result; capture then
        // restarts.
        setResult(9999);
        initProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set unconditionally before the field setup, so confirm and recognition take their
        // pending-upload branches.
        pendingUpload = true;

        idNameLayout.setVisibility(View.VISIBLE);
        idNumberLayout.setVisibility(View.VISIBLE);
        bankNumberLayout.setVisibility(View.GONE);

        // Prefills name and number only when confirmEnabledOnResume is set; fillFields below sets
        // them again when the image is valid.
        if (confirmEnabledOnResume) {
            idNameInput.setText((firstContent));
            idNumberInput.setText(secondContent);
        }
        checkHintView.setText(R.string.ocr_confirm_idcard_hint);
        checkHintView.setGravity(Gravity.LEFT);

        setTitleText(getString(R.string.ocr_confirm_front_title));
        if (isContinuous) {
            confirmButton.setText(R.string.ocr_confirm_front);
        }
        addressLayout.setVisibility(View.VISIBLE);
        if (null != address && confirmEnabledOnResume) {
            addressInput.setText(address);
        }
        if (null != inputLayout1) {
            inputLayout1.setHint(getString(R.string.ocr_confirm_idcard_front_label1));
        }
        if (null != inputLayout2) {
            inputLayout2.setHint(getString(R.string.ocr_confirm_idcard_front_label2));
        }

        if (isBitmapValid(BitmapCache.bitmap)) {
            capturedImageView.setImageBitmap(BitmapCache.bitmap);

            // The fallback file name is built from secondContent, the value shown in the number
            // field, not from a timestamp as on the back screen.
            String tstamp = buildFileName(scanType, secondContent);
            String _fname = fileName != null ? fileName : tstamp;
            // When editing is off and either value is missing, only a failure toast appears. The
            // fields stay unbound and confirm is not enabled here.
            if (!canEdit && (
                TextUtils.isEmpty(firstContent) || TextUtils.isEmpty(secondContent)
            )) {
                Toast toast = Toast.makeText(this, R.string.ocr_confirm_upload_fail, Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            } else if (autoUpload && !pendingUpload) {
                showProgressDialog();
                try {
                    URLEncoder.encode(firstContent == null ? "" : firstContent, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (null == secondContent)
                    secondContent = "";
                uploadBitmap(url, cacheDirName, BitmapCache.bitmap, _fname);
            } else {
                // Confirm is enabled only when name and number are present. Address is not needed
                // for this, but the watcher requires it on later edits.
                if (!autoUpload) {
                    recognizeSucceeded = true;
                }
                fillFields();
                if (hasRequiredFields()) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        recognizeDone = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!canEdit) {
            setInputEnabled(idNameInput, false);
            setInputEnabled(idNumberInput, false);
            setInputEnabled(addressInput, false);
        }

        // 图片已被回收时从缓存文件重新加载
        if (recognizeDone && !isBitmapValid(BitmapCache.bitmap)) {
            String fname = cacheDirName;
            File file = new File(AppInfo.getImageDir(this) + "/" + fname + ".jpg");
            if (file.exists()) {
                BitmapCache.bitmap = BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(),
                    capturedImageView.getMeasuredWidth(),
                    capturedImageView.getMeasuredHeight());
                capturedImageView.setImageBitmap(BitmapCache.bitmap);
            }
        }
        recognizeDone = false;

    }

    /**
     * Fills all three inputs and attaches the watcher to each; address is only overwritten when it
     * is non-empty. With canEdit, only the fields that received a value become editable; onResume
     * locks all three when canEdit is off.
     */
    protected void fillFields() {
        idNameInput.setText((firstContent));
        idNameInput.addTextChangedListener(textWatcher);

        idNumberInput.setText(secondContent);
        idNumberInput.addTextChangedListener(textWatcher);

        if (!TextUtils.isEmpty(address)) {
            addressInput.setText(address);
        }
        addressInput.addTextChangedListener(textWatcher);

        if (canEdit) {
            if (!TextUtils.isEmpty(firstContent)) {
                setInputEnabled(idNameInput, true);
            }
            if (!TextUtils.isEmpty(secondContent)) {
                setInputEnabled(idNumberInput, true);
            }
            if (!TextUtils.isEmpty(address)) {
                setInputEnabled(addressInput, true);
            }
        }
    }

    protected boolean hasRequiredFields() {
        return !TextUtils.isEmpty(idNumberInput.getText())
            && !TextUtils.isEmpty(idNameInput.getText());
    }
}
