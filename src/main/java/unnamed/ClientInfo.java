package unnamed;

import android.content.Context;
import android.os.Build;

import com.solmero.android.common.utils.ContextUtils;

/**
 * 客户端信息，用于网页的 User-Agent
 */
public class ClientInfo {
    private ClientInfo() {
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceInfo() {
        return " Device/" + Build.MANUFACTURER + "-" + Build.MODEL;
    }

    public static String getAppInfo(Context context) {
        return " App/" + context.getPackageName() + "-" + AppInfo.getVersionName(context);
    }

    public static String getClientType() {
        return "android";
    }

    public static String getChannelId() {
        return ContextUtils.getChannelId();
    }
}
