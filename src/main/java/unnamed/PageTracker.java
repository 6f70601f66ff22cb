package unnamed;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;

import org.json.JSONObject;

/**
 * 页面统计：页面名为地址的文件名（不含扩展名），页面的 track 命令为事件名，统计交给 GrowingIO
 */
public class PageTracker {
    private PageTracker() {
    }

    public static void init(Application application) {
        GrowingIO.startWithConfiguration(application, new Configuration().useID());
    }

    public static String getPageName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static void trackCreate(Activity activity, String url) {
        GrowingIO.getInstance().setPageName(activity, getPageName(url));
    }

    public static void trackVisible(Activity activity, boolean visible, String pageName) {
        if (visible) {
            GrowingIO.getInstance().setPageName(activity, pageName);
        }
    }

    /**
     * data.track 为事件名
     */
    public static void trackEvent(String url, JSONObject data) {
        String event = data.optString("track");
        if (!TextUtils.isEmpty(event)) {
            GrowingIO.getInstance().track(event);
        }
    }
}
