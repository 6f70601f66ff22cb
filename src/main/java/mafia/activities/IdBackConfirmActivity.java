/*
 * Shows the captured back-side image from scanFilePath and either uploads it at once or enables
 * the confirm button for review. On confirm, a pending upload sends the file; otherwise the two
 * field values go to scanListener with code 0 and the screen closes. The bitmap it decodes is its
 * own: it is recycled on confirm and on destroy, and onResume decodes it again if it is no longer
 * valid.
 */
package mafia.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.solmero.android.common.utils.BitmapUtils;

public class IdBackConfirmActivity extends OcrIdBackConfirmActivity {
    public String logTag3 = "IdBackConfirmActivity";
    private Bitmap cardBitmap;

    @Override
    public void onConfirm() {
        if (pendingUpload) {
            recognizeSucceeded = false;

            String suffixString = generateTimestamp();
            String newFileName = buildFileName(scanType, suffixString);

            showProgressDialog();

            // A supplied fileName always wins over the generated timestamp-based name.
            if (fileName != null) {
                newFileName = fileName;
            }
            uploadFile(url, scanFilePath, newFileName);
        } else {
            if (scanListener != null) {
                scanListener.onScanSuccess(0, idNameInput.getText().toString(), idNumberInput.getText().toString(), null);
            }
            recycleBitmap(cardBitmap);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no image path, nothing is shown or uploaded and the confirm button keeps whatever
        // state the parent set.
        if (scanFilePath != null) {
            cardBitmap = BitmapFactory.decodeFile(scanFilePath);
            capturedImageView.setImageBitmap(cardBitmap);

            String suffixString = generateTimestamp();
            String newFileName = buildFileName(scanType, suffixString);

            // Uploads right away only for autoUpload when no upload is already pending; otherwise
            // it marks success only when autoUpload is off and enables confirm.
            if (autoUpload && !pendingUpload) {
                showProgressDialog();
                if (fileName != null) {
                    newFileName = fileName;
                }
                uploadFile(url, scanFilePath, newFileName);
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
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap(cardBitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recognizeDone = false;
        if (!isBitmapValid(cardBitmap) && scanFilePath != null) {
            // Reloads a recycled or missing bitmap, sampled down to the image view's measured
            // size.
            cardBitmap = BitmapUtils.decodeSampledBitmap(scanFilePath, capturedImageView.getMeasuredWidth(), capturedImageView.getMeasuredHeight());
            capturedImageView.setImageBitmap(cardBitmap);
        }
    }
}
