/*
 * A HeroActivity page that intercepts each JSON message sent to on() before the base class handles
 * it. handleCommand rewrites two command aliases, opens "openApp:" URIs in an external app, adds a
 * ShareJsBridge named "DR_Share" to the current WebView once a "finish" event arrives, and opens
 * the share panel on request. After the base class has handled the message, on() sends "track"
 * payloads to PageTracker and forwards "user_id" to GrowingIO. The lifecycle methods report page
 * creation and visibility using the "url" extra. createIntentWithUrl picks DrOneActivity when the
 * head bar should be visible.
 */
package com.solmero.speedloan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.misaza.HeroActivity;
import com.misaza.HeroFragment;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PageTracker;
import unnamed.SessionTracker;
import unnamed.ShareHelper;
import unnamed.ShareJsBridge;

public class DrActivity extends HeroActivity implements ShareJsBridge.ShareCallback {
    private ShareJsBridge shareBridge;
    private boolean shareBridgeAdded;
    private String url;

    @Override
    public void on(Object parameter) throws JSONException {
        // handleCommand edits data in place before super.on sees it, so a rewritten "dismiss" or
        // "back" command reaches the base class.
        handleCommand(parameter);
        super.on(parameter);
        // The cast is unchecked here, unlike in handleCommand, so callers must pass a JSONObject.
        JSONObject data = (JSONObject) parameter;
        if (data.has("track")) {
            PageTracker.trackEvent(url, data);
        }
        if (data.has("user_id")) {
            GrowingIO growingIO = GrowingIO.getInstance();
            if (growingIO != null) {
                growingIO.setCS1("user_id", data.getString("user_id"));
            }
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, DrActivity.class);
    }

    public static Intent createOneIntent(Context context) {
        return new Intent(context, DrOneActivity.class);
    }

    public static Intent createIntentWithUrl(Context context, String url,
                                             boolean headBarVisible) {
        Intent intent;
        // With headBarVisible true the intent targets DrOneActivity; otherwise it targets
        // DrActivity. Either way the page URL travels in the "url" extra.
        if (headBarVisible) {
            intent = createOneIntent(context);
        } else {
            intent = createIntent(context);
        }
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    public Intent getPageIntent() {
        return createIntent(this);
    }

    @Override
    public Intent getOnePageIntent() {
        return createOneIntent(this);
    }

    public void handleCommand(Object parameter) {
        if (parameter instanceof JSONObject) {
            try {
                JSONObject data = (JSONObject) parameter;
                if (data.has("command")) {
                    Object c = data.get("command");
                    if (c instanceof String) {
                        String command = (String) c;
                        // The aliases match in any letter case, but the "openApp:" prefix match is
                        // case-sensitive.
                        if ("minshiDismiss".equalsIgnoreCase(command)) {
                            data.put("command", "dismiss");
                        } else if ("minshiback".equalsIgnoreCase(command)) {
                            data.put("command", "back");
                        } else if (command.startsWith("openApp:")) {
                            String scheme = command.replace("openApp:", "");
                            try {
                                Uri uri = Uri.parse(scheme);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                // With component and selector cleared, the intent resolves only by
                                // action, category and URI.
                                intent.setComponent(null);
                                intent.setSelector(null);
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast toast = Toast.makeText(this, "无法跳转到微信，请检查您是否安装了微信", Toast.LENGTH_SHORT);
                                VdsAgent.showToast(toast);
                            }
                        }
                    }
                } else if (data.has("common")) {
                    JSONObject common = data.optJSONObject("common");
                    if (common != null) {
                        if (common.has("event") && "finish".equals(common.getString("event"))) {
                            HeroFragment fragment = getCurrentFragment();
                            // shareBridgeAdded makes sure the bridge is added to the WebView at
                            // most once per activity instance. onCreate resets the flag.
                            if (!shareBridgeAdded && fragment != null) {
                                if (shareBridge == null)
                                    shareBridge = new ShareJsBridge(DrActivity.this);
                                fragment.getWebView()
                                        .addJavascriptInterface(shareBridge,
                                                "DR_Share");
                                shareBridgeAdded = true;
                            }
                        }
                        if (common.has("share")) {
                            // The share panel can open only after a "finish" event has created the
                            // bridge.
                            if (shareBridge != null) shareBridge.show();
                        }
                    }
                } else {
                    // Messages with neither "command" nor "common" go to handleShare, which acts
                    // only if they carry a "share" object.
                    handleShare(this, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares the "url" field of the "share" object. A missing or empty URL does nothing, and a
     * "share" value that is not an object is logged and ignored.
     */
    public static void handleShare(Activity context, Object parameter) {
        if (parameter instanceof JSONObject) {
            JSONObject data = (JSONObject) parameter;
            if (data.has("share")) {
                try {
                    JSONObject object = data.getJSONObject("share");
                    String shareUrl = object.optString("url");
                    if (!TextUtils.isEmpty(shareUrl)) {
                        ShareHelper.share(context, shareUrl, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void share(String title, String content, String shareUrl, String iconUrl) {
        // Called back by ShareJsBridge with the details that the page supplied.
        ShareHelper.share(this, shareUrl, iconUrl, title, content);
    }

    @Override
    public void showShareButton() {
        try {
            // Goes through on(), so handleCommand and tracking also run. The button's click
            // payload carries a common.share entry, which is the key that handleCommand routes to
            // shareBridge.show().
            on(new JSONObject(
                    "{appearance:{rightItems:[{image:'icon_share',click:{common:{share:start}}}]}}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideShareButton() {
        try {
            // An empty rightItems object replaces the item list and so removes the share button.
            on(new JSONObject("{appearance:{rightItems:{}}}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // url must be read before trackCreate and before any on() call, because both tracking
        // paths use it.
        url = getIntent().getStringExtra("url");
        PageTracker.trackCreate(this, url);
        shareBridgeAdded = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        url = getIntent().getStringExtra("url");
        PageTracker.trackVisible(this, true, PageTracker.getPageName(url));
        SessionTracker.track(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.trackVisible(this, false, PageTracker.getPageName(url));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2000 with RESULT_OK forwards the "select_result" string list to the
        // inherited selectCallback.
        if (requestCode == 2000
                && resultCode == Activity.RESULT_OK) {
            if (selectCallback != null) {
                selectCallback.onSelected(data.getStringArrayListExtra("select_result"));
            }
        }
    }

}
