/*
 * Takes share parameters from string extras, optionally loads an icon bitmap, sends one WeChat
 * request and then finishes. onCreate checks that WeChat is installed, registers the app id from
 * meta-data, reads the "shareImage" flag into imageMode, picks the scene and calls
 * loadIconAndShare. With an icon URL, the bitmap comes back through DRShareHelper and is posted to
 * the UI thread before shareWithBitmap runs; without one, shareWithBitmap runs directly.
 * shareWithBitmap sends an image, mini-program or webpage message, and each sender calls finish()
 * after sendReq, so onDestroy then dismisses the loading dialog opened in onCreate.
 */
package com.solmero.android.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.solmero.android.common.utils.BitmapUtils;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.Log;
import com.solmero.android.dialog.LoadingHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 一个中转Activity,接收Intent传过来的分享参数,然后调用微信分享API.
 */
public class WeixinShareActivity extends Activity {

    /**
     * 微信分享API
     */
    private IWXAPI wxApi;
    private LoadingHelper loadingHelper;
    /**
     * Set from the "shareImage" extra. When true, shareWithBitmap sends the bitmap itself as an
     * image message and the link, path and mini-program name are not used.
     */
    private boolean imageMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取分享到微信的API
        wxApi = WXAPIFactory.createWXAPI(this, null);

        // 当前手机是否有安装微信客户端程序,如果没有的话,则提示用户.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.drshare_xmlShares_noWechatApp, Toast.LENGTH_SHORT).show();
            // This finish happens before the app id is registered and before the loading dialog
            // exists, so loadingHelper is still null; onDestroy checks for that.
            finish();
            return;
        }
        // 获取关联微信sdk的appid并注册应用
        String appId = ContextUtils.getMetaData("weixin_appid");
        wxApi.registerApp(appId);

        String link = getIntent().getStringExtra("link");
        String title = getIntent().getStringExtra("title");
        String description = getIntent().getStringExtra("description");
        String iconUrl = getIntent().getStringExtra("iconUrl");
        String isFriendsCircle = getIntent().getStringExtra("weixin_zone");
        String shareImage = getIntent().getStringExtra("shareImage");

        String path = getIntent().getStringExtra("path");
        String miniUserName = getIntent().getStringExtra("miniUserName");

        // Boolean.parseBoolean is true only for "true" in any letter case. "TRUE" turns image mode
        // on, while "1", "yes" or a missing extra leave it off.
        if(!TextUtils.isEmpty(shareImage)) {
            if (Boolean.parseBoolean(shareImage)) {
                imageMode = true;
            }
        }

        loadingHelper = new LoadingHelper(this);
        //异步的加载框
        loadingHelper.show(true);

        // 是否分享到朋友圈,true:分享到朋友圈;false:分享到微信好友
        if (!TextUtils.isEmpty(isFriendsCircle)) {
            // Only a value equal to "true", ignoring case, selects the timeline scene. "false",
            // any other text and a missing extra all end in the friend-chat scene.
            if (Boolean.parseBoolean(isFriendsCircle)) {
                loadIconAndShare(SendMessageToWX.Req.WXSceneTimeline, title, description, iconUrl, link, path, miniUserName);
            } else {
                loadIconAndShare(SendMessageToWX.Req.WXSceneSession, title, description, iconUrl, link, path, miniUserName);
            }
        } else {
            // 未传朋友圈参数时,默认分享到微信好友
            loadIconAndShare(SendMessageToWX.Req.WXSceneSession, title, description, iconUrl, link, path, miniUserName);
        }
    }

    /**
     * 异步加载icon图片后分享
     *
     * @param scene       场景,见 {@link SendMessageToWX.Req#scene}
     * @param title       标题
     * @param description 分享内容
     * @param iconUrl     icon的url
     * @param link        链接的url
     */
    private void loadIconAndShare(final int scene, @NonNull final String title, @NonNull final String description,
                                  String iconUrl, @NonNull final String link, final String path, final String miniUserName) {
        // With no icon URL the request is built at once on the calling thread with a null bitmap,
        // and shareWithBitmap puts the bundled default drawable in its place.
        if (TextUtils.isEmpty(iconUrl)) {
            shareWithBitmap(scene, null, title, description, link, path, miniUserName);
        } else {
            // The loaded bitmap goes through shareOnUiThread, so the request is built and the
            // activity finished on the main thread, whichever thread the loader calls back on.
            DRShareHelper.loadBitmapAsync(this, iconUrl,
                    bitmap -> shareOnUiThread(scene, title, description, link, path, miniUserName, bitmap));
        }
    }

    /**
     * 在UI主线程运行分享
     *
     * @param scene       场景
     * @param title       标题
     * @param description 分享内容
     * @param link        链接的URL
     * @param bitmap      icon图片的bitmap
     */
    private void shareOnUiThread(final int scene, final String title, final String description,
                                 final String link, final String path, final String miniUserName, final Bitmap bitmap) {
        // runOnUiThread runs the action immediately when already on the main thread and otherwise
        // queues it there.
        runOnUiThread(() -> dispatchShare(scene, bitmap, title, description, link, path, miniUserName));
    }

    /**
     * 根据传入的参数,分发调用不同的微信分享API.
     *
     * @param scene       场景,见 {@link SendMessageToWX.Req#scene}
     * @param bitmap      icon图片的bitmap
     * @param title       标题
     * @param description 描述
     * @param link        链接
     */
    private void dispatchShare(final int scene, final Bitmap bitmap, final String title, final String description,
                               final String link, final String path, final String miniUserName) {
        //只要用户有icon,就用用户的,如果没有,就采用app的icon
        shareWithBitmap(scene, bitmap, title, description, link, path, miniUserName);
    }


    /**
     * 得到bitmap后,根据对应的url以及分享类型,去调用微信对应分享接口
     *
     * @param scene       场景,见 {@link SendMessageToWX.Req#scene}
     * @param bitmapImage 图片
     * @param title       标题
     * @param description 介绍
     * @param webpageUrl  URL的url
     */
    private void shareWithBitmap(@NonNull final int scene, final Bitmap bitmapImage, @NonNull final String title,
                                 @NonNull final String description, @NonNull final String webpageUrl,
                                 final String path, final String miniUserName) {
        Log.debug("Share", "WX share!!");

        DRShareHelper.setShareScene(scene);
        Bitmap bitmapForThumb = bitmapImage;
        Bitmap thumb;
        // With no bitmap, the default drawable serves as both the full image and the thumbnail.
        // With a bitmap, it is scaled with the drshareShareIconSize integer passed as both width
        // and height. If scaleBitmap returns null, the unscaled bitmap becomes the thumbnail.
        if (bitmapImage == null) {
            bitmapForThumb = BitmapFactory.decodeResource(getResources(), R.drawable.drshare_default);
            thumb = null;
        } else {
            // 发送缩略图
            int thumbSize = getResources().getInteger(R.integer.drshareShareIconSize);
            thumb = BitmapUtils.scaleBitmap(bitmapImage, thumbSize, thumbSize);
        }
        if (thumb == null) {
            thumb = bitmapForThumb;
        }

        // Image mode takes precedence over everything else. A mini-program message needs both path
        // and miniUserName to be non-empty; in every other case a webpage card for the link is
        // sent.
        if(imageMode) {
            shareImage(scene, bitmapForThumb, thumb);
        }else if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(miniUserName)){
            shareMiniProgram(scene, thumb, title, description, webpageUrl, path, miniUserName);
        }else {
            shareWebpage(scene, thumb, title, description, webpageUrl);
        }
    }

    /**
     * The transaction tag is the type followed by the current millisecond count, so "img" gives
     * "img" plus digits. A null type gives the digits alone.
     */
    private String buildTransactionId(String type){
        if(type == null) {
            return String.valueOf(System.currentTimeMillis());
        }else {
            return type + System.currentTimeMillis();
        }
    }

    private void shareWebpage(@NonNull final int scene, @NonNull Bitmap thumb, @NonNull final String title,
                              @NonNull final String description, @NonNull final String webpageUrl) {
        Log.debug("Share", "webpage share! scene: " + scene);
        // 将参数封装为WXMediaMessage
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = BitmapUtils.bitmapToBytes(thumb, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = scene;
        // sendReq hands the request to the WeChat app. finish() follows right away, so this
        // activity does not wait for the share result.
        wxApi.sendReq(req);
        finish();
    }

    /**
     * Fills the same message fields as shareWebpage. It keeps webpageUrl next to userName and
     * path, and its transaction tag also uses the "webpage" prefix.
     */
    private void shareMiniProgram(@NonNull final int scene, @NonNull Bitmap thumb, @NonNull final String title,
                              @NonNull final String description, @NonNull final String webPageUrl,
                                  @NonNull final String path, @NonNull final String miniProgramId) {
        // 将参数封装为WXMediaMessage
        WXMiniProgramObject webpage = new WXMiniProgramObject();
        webpage.webpageUrl = webPageUrl;
        webpage.userName = miniProgramId;
        webpage.path = path;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = BitmapUtils.bitmapToBytes(thumb, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
        finish();
    }

    private void shareImage(@NonNull final int scene, @NonNull Bitmap image, @NonNull Bitmap thumb) {
        // The full bitmap has to pass DRShareHelper.checkBitmapSize. When it does not, nothing is
        // sent and the method returns without calling finish().
        if(!DRShareHelper.checkBitmapSize(this, image)){
            return;
        }
        // image is the full image that gets sent; thumb is only its preview.
        WXImageObject img = new WXImageObject(image);
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = img;
        msg.thumbData = BitmapUtils.bitmapToBytes(thumb, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the early finish in onCreate when WeChat is missing and the helper was never
        // created. Dismissing here also closes the dialog after any share method calls finish().
        if (loadingHelper != null) {
            loadingHelper.dismiss(true);
            loadingHelper = null;
        }
    }

}
