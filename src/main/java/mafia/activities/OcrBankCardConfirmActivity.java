/*
 * Turns the shared confirm screen into a bank card check: the ID fields are hidden, and the bank
 * number field and rescan control are shown with the static BankCardOcrActivity.fullImage. On
 * create it either uploads that image at once (autoUpload) or runs onRecognized to fill the
 * number. Confirm returns the typed number through scanListener with code 2, and rescan relaunches
 * the bank card scanner. Both exits recycle the shared static bitmap before finishing, so it must
 * not be shown afterwards.
 */
package mafia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import mafia.R;

import garronix.bankcard.BankCardOcrActivity;

public class OcrBankCardConfirmActivity extends OcrConfirmActivity {
    public String logTag2 = "OcrBankCardConfirmActivity";
    /**
     * Confirm is enabled only while the number field is non-empty and recognizeSucceeded is true;
     * with autoUpload, edits leave it disabled until recognizeSucceeded becomes true.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!TextUtils.isEmpty(s) && recognizeSucceeded) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * The card number goes in the first slot, with code 2 marking a bank card result.
     */
    protected void returnCardNumber(String cardNumber) {
        if (scanListener != null) {
            scanListener.onScanSuccess(2, cardNumber, null, null);
        }
        recycleBitmap(BankCardOcrActivity.fullImage);
        finish();
    }

    @Override
    public void onRescan() {
        recycleBitmap(BankCardOcrActivity.fullImage);
        Intent intent = new Intent(this, BankCardOcrActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("ShouldFront", false);
        intent.putExtra("autoUpload", autoUpload);
        intent.putExtra("canEdit", canEdit);
        startActivity(intent);
        finish();
    }

    @Override
    public void onConfirm() {
        String number = bankNumberInput.getText().toString();
        returnCardNumber(number);
    }

    @Override
    public void onRecognized() {
        if (extraContent != null) {
            bankNumberInput.setText(extraContent);
        } else {
            bankNumberInput.setText("");
        }

        bankNumberInput.requestFocus();

        if (!TextUtils.isEmpty(bankNumberInput.getText().toString())) {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forced to false, so bank card results never take the pending-upload path.
        pendingUpload = false;
        extraContent = getIntent().getStringExtra("contentFirst");

        idNameLayout.setVisibility(View.GONE);
        idNumberLayout.setVisibility(View.GONE);

        bankNumberLayout.setVisibility(View.VISIBLE);
        scanAgainView.setVisibility(View.VISIBLE);

        // This prefill runs before the watcher is attached, so it does not change the confirm
        // button.
        if (confirmEnabledOnResume) {
            if (extraContent != null) {
                bankNumberInput.setText(extraContent);
            } else {
                bankNumberInput.setText("");
            }
        }

        bankNumberInput.addTextChangedListener(textWatcher);

        checkHintView.setText(R.string.ocr_confirm_bankcard_hint);
        checkHintView.setGravity(Gravity.CENTER);

        if (BankCardOcrActivity.fullImage != null) {
            capturedImageView.setImageBitmap(BankCardOcrActivity.fullImage);

            // With no recognized number, a timestamp becomes the file name suffix; for example, an
            // absent "contentFirst" extra yields a timestamp-based name.
            String safeExtraContent = extraContent;

            if (safeExtraContent == null) {
                String suffixString = generateTimestamp();
                safeExtraContent = suffixString;
            }

            if (autoUpload) {
                String newFileName = buildFileName(scanType, safeExtraContent);
                showProgressDialog();
                if (fileName != null) {
                    newFileName = fileName;
                }
                // The bitmap itself is uploaded, not a file path, using cacheDirName; a supplied
                // fileName overrides the generated name.
                uploadBitmap(url, cacheDirName, BankCardOcrActivity.fullImage, newFileName);
            } else {
                recognizeSucceeded = true;
                onRecognized();
            }
        }

        // Places the cursor after any prefilled number so typing appends to it.
        bankNumberInput.setSelection(bankNumberInput.getText().length());
        bankNumberInput.requestFocus();
    }
}
