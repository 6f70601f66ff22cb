package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * 系统与应用信息，应用的文件目录
 */
public class AppInfo {
    private AppInfo() {
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 临时数据的目录
     */
    public static String getStoragePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * 识别图片保存的目录，与 getFileDir 相同（确认页从这里重新读取保存的图片）
     */
    public static String getImageDir(Context context) {
        return getFileDir(context);
    }

    public static String getFileDir(Context context) {
        File dir = new File(context.getCacheDir(), "ocr");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
