/*
 * Confirmation screen for a scanned bank card: it shows the scanned image, then either uploads the
 * file or marks the card as recognized. It returns the card number to the scan listener, or sends
 * the user back to BankCardProxyActivity to scan again. The bitmap decoded here is recycled before
 * the screen closes, and onResume decodes it again when it is no longer valid.
 */
package mafia.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.solmero.android.common.utils.BitmapUtils;

public class BankCardConfirmActivity extends OcrBankCardConfirmActivity {

    public String tag = "BankCardConfirmActivity";

    private Bitmap bitmap;

    // 把卡号回传给扫描监听器后关闭页面
    @Override
    protected void returnCardNumber(String bankcard) {
        // The first argument 2 is the same value BankCardProxyActivity passes when it reports a
        // card without this screen.
        if (scanListener != null)
            scanListener.onScanSuccess(2, bankcard, null, null);
        recycleBitmap(bitmap);
        finish();
    }

    @Override
    public void onRescan() {
        recycleBitmap(bitmap);
        // needConfirm is not passed, so the proxy uses its default of true and the new scan result
        // comes back to a confirmation screen.
        Intent intent = new Intent(this, BankCardProxyActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("ShouldFront", false);
        intent.putExtra("autoUpload", autoUpload);
        intent.putExtra("canEdit", canEdit);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置扫描图片
        if (scanFilePath != null) {
            // Decoded at full size here; onResume later decodes a version sampled to the view's
            // measured size if this bitmap becomes invalid.
            bitmap = BitmapFactory.decodeFile(scanFilePath);
            capturedImageView.setImageBitmap(bitmap);

            // When no extra content is given, a timestamp is used as the base of the upload file
            // name.
            String baseName = extraContent;
            if (extraContent == null) {
                baseName = generateTimestamp();
            }

            // 自动上传
            if (autoUpload) {
                String uploadFileName = buildFileName("bankCard", baseName);
                showProgressDialog();
                if (fileName != null) {
                    // 优先使用动态设置的上传文件名
                    uploadFileName = fileName;
                }
                uploadFile(url, scanFilePath, uploadFileName);
            } else {
                // The success flag is set before onRecognized runs, so that step sees the
                // recognition as already succeeded.
                recognizeSucceeded = true;
                onRecognized();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so recognition can be finished again after the screen comes back
        // to the front.
        recognizeDone = false;
        if (!isBitmapValid(bitmap) && scanFilePath != null) {
            bitmap = BitmapUtils.decodeSampledBitmap(scanFilePath, capturedImageView.getMeasuredWidth(), capturedImageView.getMeasuredHeight());
            capturedImageView.setImageBitmap(bitmap);
        }
    }

}
