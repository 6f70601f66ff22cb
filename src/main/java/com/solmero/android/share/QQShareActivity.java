/*
 * Runs one share to QQ or Qzone and then finishes. onCreate reads string extras and leaves with a
 * toast if no QQ app is installed. Otherwise it creates the Tencent instance, shows a loader and
 * starts either a link-card share or the image path, which may download the picture, save it as a
 * PNG and share that local file. The SDK reports back through onActivityResult into listener,
 * which posts on OttoBus a result Intent that responseEvent builds from platform and an error
 * code, then finishes. onDestroy releases the SDK and dismisses the loader.
 */
package com.solmero.android.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.Log;
import com.solmero.android.dialog.LoadingHelper;
import com.solmero.android.widgets.ToastUtil;
import com.squareup.otto.Produce;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QQShareActivity extends Activity {
    private Tencent tencent;
    private String iconUrl;
    private boolean shareImage;
    private boolean qqZone;

    private LoadingHelper loadingHelper;

    private String platform = "QQ";

    /**
     * Maps each SDK outcome to a BaseResp code so that DRShareHelper reports it: ERR_OK as
     * success, ERR_USER_CANCEL as cancel and ERR_COMM as error.
     */
    private IUiListener listener = new IUiListener() {
        @Override
        public void  onComplete(Object o) {
            finishWithResult(BaseResp.ErrCode.ERR_OK);
        }

        @Override
        public void onError(UiError uiError) {
            finishWithResult(BaseResp.ErrCode.ERR_COMM);
            // The result is already posted at this point; a null UiError only skips the log line.
            if (uiError != null) {
                Log.debug("Share", "QQ Error: " + uiError.errorCode + ", " + uiError.errorDetail);
            }
        }

        @Override
        public void onCancel() {
            finishWithResult(BaseResp.ErrCode.ERR_USER_CANCEL);
        }

        // Every listener outcome ends here: exactly one result is posted, then the activity
        // finishes.
        private void finishWithResult(int errCode) {
            OttoBus.post(responseEvent(errCode));
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without QQ, nothing is posted on the bus; the activity only shows a toast and closes.
        if (!isQQInstalled(this)) {
            ToastUtil.show(this, R.string.drshare_xmlShares_noQQApp);
            finish();
            return;
        }

        String link = getIntent().getStringExtra("link");
        String title = getIntent().getStringExtra("title");
        String description = getIntent().getStringExtra("description");
        iconUrl = getIntent().getStringExtra("iconUrl");
        // Flags arrive as strings. Only a case-insensitive 'true' sets a flag, so anything else or
        // a missing extra leaves it false.
        String si = getIntent().getStringExtra("shareImage");
        if(!TextUtils.isEmpty(si) && Boolean.parseBoolean(si)) {
            shareImage = true;
        }
        String qz = getIntent().getStringExtra("qq_zone");
        if(!TextUtils.isEmpty(qz) && Boolean.parseBoolean(qz)) {
            qqZone = true;
        }

        // The app id comes from the 'qq_appid' metadata value read through ContextUtils.
        String qqAppId = ContextUtils.getMetaData("qq_appid");
        tencent = Tencent.createInstance(qqAppId, this);

        // Set before any share starts, because responseEvent reads it to label the result.
        platform = qqZone ? "QQZone" : "QQ";

        loadingHelper = new LoadingHelper(this);
        loadingHelper.show(true);
        // shareImage takes precedence over qqZone. An image share with qqZone set goes through
        // shareLocalImageToQQ with the Qzone auto-open flag, not through shareToQzone.
        if(shareImage) {
            shareWithImage();
        } else if(qqZone) {
            shareToQzone(title, description, iconUrl, link);
        } else {
            shareToQQ(title, description, iconUrl, link);
        }
    }

    private void shareToQQ(@NonNull String title,
                           @NonNull String description,
                           String image,
                           @NonNull String link) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, link);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, image);
        tencent.shareToQQ(this, params, listener);
    }

    private void shareToQzone(@NonNull String title,
                             @NonNull String description,
                             String image,
                             @NonNull String link) {
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QZONE_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QZONE_SUMMARY, description);
        params.putString(QzoneShare.SHARE_TO_QZONE_TARGET_URL, link);
        ArrayList<String> list = new ArrayList<>();
        // When there is no image, the Qzone share gets an empty image list.
        if (!TextUtils.isEmpty(image)) list.add(image);
        params.putStringArrayList(QzoneShare.SHARE_TO_QZONE_IMAGE_URL, list);
        tencent.shareToQzone(this, params, listener);
    }

    private void shareLocalImageToQQ(@NonNull String path) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, ContextUtils.getAppName());
        if(qqZone) {
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }
        tencent.shareToQQ(this, params, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the QQ and Qzone share request codes are forwarded, and
        // Tencent.onActivityResultData turns them into calls on listener.
        if (requestCode == Constants.REQUEST_QQ_SHARE ||
                requestCode == Constants.REQUEST_QZONE_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // tencent and loadingHelper are still null when onCreate returned early because QQ was
        // missing, hence these checks.
        if (tencent != null) {
            tencent.releaseResource();
        }

        if(loadingHelper != null) {
            loadingHelper.dismiss(true);
            loadingHelper = null;
        }
    }

    @Produce
    public Intent responseEvent(int errCode) {
        return DRShareHelper.buildResponseIntent(platform, errCode);
    }

    public boolean isQQInstalled(Context context) {
        // Scans every installed package for either QQ package name, ignoring case.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for ( int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void shareBitmap(Bitmap bitmap) {
        // With no picture, the bundled default drawable is shared without the size check.
        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drshare_default);
        } else {
            // An oversized picture stops here: checkBitmapSize shows a toast and finishes the
            // activity, and no result is posted.
            if(!DRShareHelper.checkBitmapSize(this, bitmap)) {
                return;
            }
        }

        String localImagePath = saveBitmapToFile(bitmap);
        // A failed save is reported as ERR_COMM, which resolves to 'error', before finishing.
        if (localImagePath == null) {
            OttoBus.post(responseEvent(BaseResp.ErrCode.ERR_COMM));
            finish();
            return;
        }
        shareLocalImageToQQ(localImagePath);
    }

    private void shareWithImage() {
        // An empty URL shares the default picture. A path starting with '/' is taken as a local
        // file and shared as is, without the size check or a copy. Anything else is downloaded
        // first.
        if(TextUtils.isEmpty(iconUrl)) {
            shareBitmap(null);
        } else if(iconUrl.startsWith("/")) {
            shareLocalImageToQQ(iconUrl);
        } else {
            DRShareHelper.loadBitmapAsync(this, iconUrl, this::onBitmapLoaded);
        }
    }

    private void onBitmapLoaded(Bitmap bitmap) {
        // The loader thread calls this, so the share work moves to the UI thread, where the toasts
        // and the SDK call run.
        runOnUiThread(() -> {
            shareLoadedBitmap(bitmap);
        });
    }

    private void shareLoadedBitmap(Bitmap bitmap) {
        shareBitmap(bitmap);
    }

    /**
     * Returns null when external storage is not mounted, the Pictures directory cannot be created
     * or the file cannot be written; the share then posts an error result.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        // judge whether external storage equipment is normal
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.show(this, R.string.drshare_xmlShares_noExternalStorageDevice);
            return null;
        }

        File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdir creates only the last directory level; the isDirectory check then catches a failed
        // create.
        if (!fileDir.exists()) {
            fileDir.mkdir();
            if (!fileDir.isDirectory()) {
                return null;
            }
        }

        // The file name is fixed, so every image share replaces the same file in the public
        // Pictures directory, and the old copy is deleted first.
        File file = new File(fileDir, "drshare.png");
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect; a false return from compress
            // means the write failed.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)) {
                return null;
            }
            fout.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        } finally {
            try {
                // A failed close also returns null, overriding a successful write.
                if(fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // The path is returned only when the write succeeded; null is returned otherwise.
        return file.getAbsolutePath();
    }
}
