package com.misaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.util.ArrayList;

import mafia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hero 页面的 Activity：显示 Intent 的 url 页面（headBarVisible 为是否显示标题栏），执行页面的 JSON 命令 on()：
 * command "back"（页面后退，不能后退时关闭）、"dismiss"（关闭）、"goto:url"（新页面）、"present:url"（带标题栏的
 * 新页面）；appearance.title 设置标题，appearance.rightItems 设置标题栏右侧按钮（image 图片名，click 点击时的命令）。
 */
public abstract class HeroActivity extends HeroFragmentActivity {

    public interface SelectCallback {
        void onSelected(ArrayList<String> selected);
    }

    /**
     * 选择页（请求码 2000）返回的结果交给它
     */
    protected SelectCallback selectCallback;

    private JSONArray rightItems = new JSONArray();

    public abstract Intent getPageIntent();

    public abstract Intent getOnePageIntent();

    public static void applyTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 是否以默认的动画（从右滑入）打开
     */
    public boolean useDefaultTransition() {
        return true;
    }

    @Override
    public HeroFragment createFragment() {
        return HeroFragment.newInstance(getIntent().getStringExtra("url"));
    }

    public HeroFragment getCurrentFragment() {
        return getHeroFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null && !getIntent().getBooleanExtra("headBarVisible", true)) {
            getSupportActionBar().hide();
        }
        if (useDefaultTransition()) {
            applyTransition(this, R.anim.activity_slide_in, R.anim.activity_still);
        }
    }

    public void on(Object parameter) throws JSONException {
        if (!(parameter instanceof JSONObject)) {
            return;
        }
        JSONObject data = (JSONObject) parameter;
        Object command = data.opt("command");
        if (command instanceof String) {
            runCommand((String) command);
        }
        JSONObject appearance = data.optJSONObject("appearance");
        if (appearance != null) {
            if (appearance.has("title")) {
                setTitle(appearance.getString("title"));
            }
            if (appearance.has("rightItems")) {
                JSONArray items = appearance.optJSONArray("rightItems");
                rightItems = items != null ? items : new JSONArray();
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void runCommand(String command) {
        if ("back".equalsIgnoreCase(command)) {
            HeroFragment fragment = getCurrentFragment();
            WebView webView = fragment == null ? null : fragment.getWebView();
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if ("dismiss".equalsIgnoreCase(command)) {
            finish();
        } else if (command.startsWith("goto:")) {
            openPage(getPageIntent(), command.substring("goto:".length()), false);
        } else if (command.startsWith("present:")) {
            openPage(getOnePageIntent(), command.substring("present:".length()), true);
        }
    }

    private void openPage(Intent intent, String url, boolean headBarVisible) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        intent.putExtra("url", url);
        intent.putExtra("headBarVisible", headBarVisible);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < rightItems.length(); i++) {
            JSONObject item = rightItems.optJSONObject(i);
            if (item == null) {
                continue;
            }
            MenuItem menuItem = menu.add(Menu.NONE, i, i, item.optString("title"));
            int icon = getResources().getIdentifier(item.optString("image"), "drawable", getPackageName());
            if (icon != 0) {
                menuItem.setIcon(icon);
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        JSONObject rightItem = rightItems.optJSONObject(item.getItemId());
        if (rightItem != null && rightItem.has("click")) {
            try {
                on(rightItem.getJSONObject("click"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
