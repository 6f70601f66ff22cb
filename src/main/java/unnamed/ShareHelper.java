package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.solmero.android.share.ShareDefaultActivity;

/**
 * 分享链接：打开 share 模块的分享面板
 */
public class ShareHelper {
    private ShareHelper() {
    }

    public static void share(Activity activity, String link, String iconUrl) {
        share(activity, link, iconUrl, null, null);
    }

    public static void share(Activity activity, String link, String iconUrl, String title, String description) {
        Intent intent = new Intent(activity, ShareDefaultActivity.class);
        intent.putExtra("link", link);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        activity.startActivity(intent);
    }
}
