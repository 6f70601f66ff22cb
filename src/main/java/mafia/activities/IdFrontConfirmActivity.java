/*
 * Shows the captured front-side image and either uploads it at once or lets the user check the
 * name and number first. On submit, the continuous flow with a known API host first posts the name
 * and number for server validation and uploads only when the server accepts them; otherwise it
 * uploads directly. After recognition with a pending upload, the values go to scanListener with
 * code 1, and in the continuous flow the capture step is started again for the back side. The
 * decoded bitmap is recycled on destroy and decoded again in onResume when it is no longer valid.
 */
package mafia.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.solmero.android.common.utils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mafia.MafiaOcrView;
import mafia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OcrUploader;

public class IdFrontConfirmActivity extends OcrIdFrontConfirmActivity {
    public String logTag4 = "IdFrontConfirmActivity";
    private Bitmap cardBitmap;

    @Override
    protected void submitFront(String idName, String idNumber, String address) {
        recognizeSucceeded = false;
        showProgressDialog();

        if (isContinuous && MafiaOcrView.getApiHost() != null) {
            String verifyUrl = MafiaOcrView.getApiHost() + "/api/v2/borrower/idinformation/validate";
            postIdInfo(verifyUrl, idName, idNumber, cardType);
        } else {
            String suffixString = generateTimestamp();
            String newFileName = buildFileName(scanType, suffixString);
            // A supplied fileName takes precedence; the timestamp-based name is used only when it
            // is null.
            String name = fileName;
            if (name == null) {
                name = newFileName;
            }
            uploadFile(url, scanFilePath, name);
        }
    }

    @Override
    protected void postIdInfo(String url, String name, String idNum, String type) {
        // The server receives the name, the number under "ssn", and the card type as "channel".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("ssn", idNum);
            jsonObject.put("channel", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The Handler is bound to the looper of the thread that calls this method.
        // OcrUploader.postJson reports through msg.what: 1 means accepted, 3 carries the reply
        // JSON in msg.obj, and any other code is a generic failure.
        Handler uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                String errorMessage = null;
                switch (msg.what) {
                    case 1: {
                        // Validation passed: go on with the image upload, progress dialog stays
                        uploaded = true;
                        String suffixString = generateTimestamp();
                        String newFileName = buildFileName(scanType, suffixString);
                        if (fileName != null) {
                            newFileName = fileName;
                        }
                        uploadFile(IdFrontConfirmActivity.this.url, scanFilePath, newFileName);
                        // Returning here skips hideProgressDialog, so the same dialog stays up
                        // through the upload.
                        return;
                    }
                    case 3: {
                        // Only the first entry of a non-empty "errors" array is shown; for
                        // example, {"errors":["bad id"]} displays "bad id". With no such array,
                        // the dialog is hidden and no error appears.
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        if (jsonObject.has("errors")) {
                            try {
                                Object errors = jsonObject.get("errors");
                                if (errors instanceof JSONArray && ((JSONArray) errors).length() > 0) {
                                    JSONArray jsonArray = (JSONArray) errors;
                                    errorMessage = jsonArray.getString(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    default:
                        errorMessage = getString(R.string.ocr_confirm_idcard_fail);
                }
                hideProgressDialog();
                if (errorMessage != null) {
                    showErrorDialog(null, errorMessage);
                }
                super.handleMessage(msg);
            }
        };
        OcrUploader.postJson(url, uiHandler, jsonObject);
    }

    @Override
    public void onRecognized() {
        if (!pendingUpload) {
            fillFields();
            if (hasRequiredFields()) {
                confirmButton.setEnabled(true);
            }
        } else {
            if (scanListener != null) {
                scanListener.onScanSuccess(1, idNameInput.getText().toString(), idNumberInput.getText().toString(), addressInput.getText().toString());
            }

            if (isContinuous) {
                // In the continuous flow this screen stays open underneath while the back-side
                // capture starts.
                bindViews();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void bindViews() {
        Intent intent = new Intent(this, IDCardCaptureProxyActivity.class);

        intent.putExtra("url", url);
        intent.putExtra("scanType", "idcardBack");
        intent.putExtra("is_continuous", true);

        intent.putExtra("autoUpload", autoUpload);
        intent.putExtra("canEdit", canEdit);

        startActivity(intent);
    }

    @Override
    protected void initProgressDialog() {
        Intent intent = new Intent(this, IDCardCaptureProxyActivity.class);

        intent.putExtra("url", url);
        intent.putExtra("scanType", scanType);
        intent.putExtra("is_continuous", isContinuous);

        intent.putExtra("autoUpload", autoUpload);
        intent.putExtra("canEdit", canEdit);
        intent.putExtra("type", cardType);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (scanFilePath != null) {
            cardBitmap = BitmapFactory.decodeFile(scanFilePath);
            capturedImageView.setImageBitmap(cardBitmap);
            // The generated name uses secondContent as its suffix instead of a timestamp; a
            // supplied fileName still replaces it.
            String newFileName = buildFileName(scanType, secondContent);
            if (fileName != null) {
                newFileName = fileName;
            }
            // When editing is not allowed and the name or number is empty, only a toast is shown:
            // nothing is uploaded, and confirm is not enabled here.
            if (!canEdit && (TextUtils.isEmpty(firstContent) || TextUtils.isEmpty(secondContent))) {
                Toast.makeText(this, R.string.ocr_confirm_upload_fail, Toast.LENGTH_SHORT).show();
            } else {
                if (autoUpload && !pendingUpload) {
                    showProgressDialog();

                    try {
                        URLEncoder.encode(firstContent == null ? "" : firstContent, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (secondContent == null) {
                        secondContent = "";
                    }

                    uploadFile(url, scanFilePath, newFileName);
                } else {
                    // recognizeSucceeded is set only without autoUpload, and confirm follows
                    // hasRequiredFields.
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap(cardBitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recognizeDone = false;
        if (!isBitmapValid(cardBitmap) && scanFilePath != null) {
            cardBitmap = BitmapUtils.decodeSampledBitmap(scanFilePath, capturedImageView.getMeasuredWidth(), capturedImageView.getMeasuredHeight());
            capturedImageView.setImageBitmap(cardBitmap);
        }
    }
}
