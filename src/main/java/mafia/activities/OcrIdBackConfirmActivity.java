/*
 * Shows the captured back side of an ID card with editable name and number fields. The user can
 * confirm, rescan or go back. onCreate picks the path: in continuous mode pendingUpload is set, so
 * confirm uploads the image and onRecognized then reports the values and returns to the caller.
 * Otherwise confirm reports the values to the shared scan listener directly. The image lives in
 * the shared BitmapCache and is recycled before each exit, and rescan and back both restart
 * capture with the same extras.
 */
package mafia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import mafia.R;

import unnamed.BitmapCache;

public class OcrIdBackConfirmActivity extends OcrConfirmActivity {

    /**
     * Keeps the confirm button enabled only while both name and number are non-empty and either
     * recognition succeeded or an upload is pending. For example, clearing the number field
     * disables confirm even if the name is still filled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The edited field's own text is tested first, then both fields are re-read, so an
            // edit to either field re-evaluates the pair.
            if (!TextUtils.isEmpty(charSequence) && (recognizeSucceeded || pendingUpload)) {
                boolean canConfirm = true;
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

    public String tag = "OcrIdBackConfirmActivity";

    /**
     * 连续模式下扫描监听返回的调用方界面
     */
    private Context callerActivity;

    /**
     * Reports both field values to the listener with type 0 and keeps the returned Context as the
     * caller. It then recycles the cached bitmap and, in continuous mode, brings the caller's
     * activity class back before finishing.
     */
    private void initProgressDialog() {
        if (null != scanListener) {
            callerActivity = scanListener.onScanSuccess(0,
                idNameInput.getText().toString(),
                idNumberInput.getText().toString(), null);
        }
        recycleBitmap(BitmapCache.bitmap);
        // 连续模式下回到调用方界面
        if (isContinuous && callerActivity != null) {
            try {
                Intent intent = new Intent(this, callerActivity.getClass());
                // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the caller's
                // activity in the task, closing the screens above it, instead of creating a new
                // one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                // A failed launch is only logged; finish below still runs.
                e.printStackTrace();
            }

        }
        finish();
    }

    /**
     * Recycles the cached bitmap, restarts capture with the same url, scan type and mode flags,
     * and finishes so this screen is not returned to.
     */
    private void openCaptureActivity() {
        recycleBitmap(BitmapCache.bitmap);
        Intent it = new Intent(this, OcrIDCardCaptureActivity.class);
        it.putExtra("url", url);
        it.putExtra("scanType", scanType);
        it.putExtra("is_continuous", isContinuous);
        it.putExtra("autoUpload", autoUpload);
        it.putExtra("canEdit", canEdit);
        startActivity(it);
        finish();
    }

    @Override
    public void onRescan() {
        openCaptureActivity();
    }

    @Override
    public void onConfirm() {
        // With an upload pending, confirm uploads the image instead of reporting.
        // recognizeSucceeded is cleared first, and a supplied fileName takes precedence over the
        // timestamped name.
        if (pendingUpload) {
            recognizeSucceeded = false;
            String tstamp = buildFileName(scanType, generateTimestamp());
            showProgressDialog();

            String _fname = fileName != null ? fileName : tstamp;
            // The cache name gets a "_back" suffix, whereas the front screen passes cacheDirName
            // unchanged.
            uploadBitmap(url, cacheDirName + "_back", BitmapCache.bitmap, _fname);
        } else {
            //完成处理，关闭界面
            if (null != scanListener) {
                scanListener.onScanSuccess(0,
                    idNameInput.getText().toString(),
                    idNumberInput.getText().toString(), null);
            }
            recycleBitmap(BitmapCache.bitmap);
            finish();
        }
    }

    @Override
    public void onRecognized() {
        // Without a pending upload, the recognized values are shown for editing. With one,
        // recognition ends the flow through initProgressDialog.
        if (!pendingUpload) {
            bindViews();
            confirmButton.setEnabled(true);
        } else {
            initProgressDialog();
        }
    }

    /**
     * Fills both inputs from firstContent and secondContent and attaches the shared watcher. With
     * canEdit, only the fields that received a value are made editable.
     */
    protected void bindViews() {

        idNameInput.setText((firstContent));
        idNameInput.addTextChangedListener(textWatcher);

        idNumberInput.setText(secondContent);
        idNumberInput.addTextChangedListener(textWatcher);

        if (canEdit) {
            if (!TextUtils.isEmpty(firstContent)) {
                setInputEnabled(idNameInput, true);
            }
            if (!TextUtils.isEmpty(secondContent)) {
                setInputEnabled(idNumberInput, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 9999 marks a back press for any caller waiting on this screen's result;
        // capture then restarts.
        setResult(9999);
        openCaptureActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Continuous mode always routes confirm through the upload branch.
        if (isContinuous) {
            pendingUpload = true;
        }
        setTitleText(getString(R.string.ocr_confirm_back_title));
        if (isContinuous) {
            confirmButton.setText(R.string.ocr_confirm_back);
        }
        idNameLayout.setVisibility(View.VISIBLE);
        idNumberLayout.setVisibility(View.VISIBLE);
        bankNumberLayout.setVisibility(View.GONE);
        dividerLine.setVisibility(View.VISIBLE);
        checkHintView.setText(R.string.ocr_confirm_idcard_hint);
        checkHintView.setGravity(Gravity.LEFT);

        if (null != inputLayout1) {
            inputLayout1.setHint(getString(R.string.ocr_confirm_idcard_back_label1));
        }
        if (null != inputLayout2) {
            inputLayout2.setHint(getString(R.string.ocr_confirm_idcard_back_label2));
        }

        // When the cached bitmap is not valid, nothing is bound, so the fields stay empty and
        // confirm is left in its default state.
        if (isBitmapValid(BitmapCache.bitmap)) {
            capturedImageView.setImageBitmap(BitmapCache.bitmap);

            String tstamp = buildFileName(scanType, generateTimestamp());
            // 自动上传且非连续模式时直接上传
            if (autoUpload && !pendingUpload) {
                showProgressDialog();
                String _fname = fileName != null ? fileName : tstamp;
                uploadBitmap(url, cacheDirName + "_back", BitmapCache.bitmap, _fname);
            } else {
                if (!autoUpload) {
                    recognizeSucceeded = true;
                }
                bindViews();
                confirmButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that the screen has been paused; onResume clears the flag again.
        recognizeDone = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without canEdit, both inputs are locked again on every resume.
        if (!canEdit) {
            setInputEnabled(idNameInput, false);
            setInputEnabled(idNumberInput, false);
        }
        recognizeDone = false;

    }
}
