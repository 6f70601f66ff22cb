package unnamed;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * 页面的分享接口（JS 对象 DR_Share）：页面给出分享内容时显示分享按钮，点按钮（show）时分享该内容，也可直接分享。
 */
public class ShareJsBridge {
    private final Activity activity;
    private String title;
    private String content;
    private String shareUrl;
    private String iconUrl;

    public interface ShareCallback {
        void share(String title, String content, String shareUrl, String iconUrl);

        void showShareButton();

        void hideShareButton();
    }

    public ShareJsBridge(Activity activity) {
        this.activity = activity;
    }

    private ShareCallback callback() {
        return (ShareCallback) activity;
    }

    @JavascriptInterface
    public void showShareButton(final String title, final String content, final String shareUrl, final String iconUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareJsBridge.this.title = title;
                ShareJsBridge.this.content = content;
                ShareJsBridge.this.shareUrl = shareUrl;
                ShareJsBridge.this.iconUrl = iconUrl;
                callback().showShareButton();
            }
        });
    }

    @JavascriptInterface
    public void hideShareButton() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareUrl = null;
                callback().hideShareButton();
            }
        });
    }

    @JavascriptInterface
    public void share(final String title, final String content, final String shareUrl, final String iconUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback().share(title, content, shareUrl, iconUrl);
            }
        });
    }

    /**
     * 分享按钮：分享页面给出的内容
     */
    public void show() {
        if (shareUrl != null) {
            callback().share(title, content, shareUrl, iconUrl);
        }
    }
}
