package mafia;

import android.webkit.CookieManager;

import com.misaza.HeroApplication;

/**
 * Hero 页面的 OCR：上传识别结果的接口地址（借款接口），以及页面的会话（页面在该地址下的 Cookie）。
 */
public class MafiaOcrView {
    private MafiaOcrView() {
    }

    public static String getApiHost() {
        HeroApplication app = HeroApplication.getInstance();
        return app == null ? null : app.getBorrowerUrl();
    }

    public static String getSessionId() {
        String host = getApiHost();
        return host == null ? null : CookieManager.getInstance().getCookie(host);
    }
}
