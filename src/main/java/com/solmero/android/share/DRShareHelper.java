/*
 * Shared helpers for the share screens. buildResponseIntent turns a platform name and a raw result
 * code into an Intent whose action is that name and whose RESPONSE extra is a JSON share status.
 * handleWxResponse posts such Intents on OttoBus for WeChat, reading the scene that setShareScene
 * must store before the response arrives. Bitmap size checks and off-thread bitmap loading round
 * out the helpers.
 */
package com.solmero.android.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solmero.android.common.OttoBus;
import com.solmero.android.widgets.ToastUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.concurrent.ExecutionException;

public class DRShareHelper {

    /**
     * WeChat, and any action other than WeiBo, reads status as a BaseResp.ErrCode: 0 is success,
     * ERR_USER_CANCEL is cancel and anything else is error. WeiBo maps 0, 1 and 2 and gives an
     * empty string for other values; a null action throws.
     */
    private static String resolveStatus(String action, int status) {
        String ret = "";
        if (action.equals("WeiXin") || action.equals("WeiXinZone")) {
            ret = status == 0 ? "success" : status == BaseResp.ErrCode.ERR_USER_CANCEL ? "cancel" : "error";
        } else if (action.equals("WeiBo")) {
            if (status == 0) {
                ret = "success";
            } else if (status == 1) {
                ret = "cancel";
            } else if (status == 2) {
                ret = "error";
            }
        } else {
            // QQ and QQZone results arrive as BaseResp.ErrCode values.
            ret = status == 0 ? "success" : status == BaseResp.ErrCode.ERR_USER_CANCEL ? "cancel" : "error";
        }
        return ret;
    }

    public static Intent buildResponseIntent(String action, int status) {
        ObjectMapper objectMapper = new ObjectMapper();
        String response = null;
        // If serialization fails, the error is printed and the RESPONSE extra is null.
        try {
            ShareStatus shareStatus = new ShareStatus();
            shareStatus.setStatus(resolveStatus(action, status));
            shareStatus.setAction(action);
            response = objectMapper.writeValueAsString(shareStatus);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(action);
        intent.putExtra("RESPONSE", response);
        return intent;
    }

    /**
     * Pixel bytes are rowBytes × height. A 1024×1024 ARGB_8888 bitmap has 4096 row bytes, which
     * makes 4 MiB, so it fails: a toast shows, the activity finishes and false is returned.
     */
    protected static boolean checkBitmapSize(Activity activity, Bitmap bitmap) {
        // larger than 2 MB
        if(bitmap.getRowBytes() * bitmap.getHeight() > 2 * 1024 * 1024) {
            ToastUtil.show(activity, R.string.drshare_xmlShares_largerImage);
            activity.finish();
            return false;
        }
        return true;
    }

    /**
     * Static, so one value serves every share; a later setShareScene changes how a pending
     * response is labelled.
     */
    private static int shareScene;

    public static void setShareScene(int shareScene) {
        DRShareHelper.shareScene = shareScene;
    }

    public static void handleWxResponse(BaseResp baseResp) {
        Log.d("Share", "handle wx intent - resp: " + baseResp);
        // A null response is only logged.
        if (baseResp != null) {
            Log.d("Share", "handle wx intent: " + baseResp.getType());
            // Send-message responses are posted as share results: the Timeline scene is reported
            // as WeiXinZone, and every other scene as WeiXin. A login response posts its code.
            if  (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                OttoBus.post(buildResponseIntent(shareScene == SendMessageToWX.Req.WXSceneTimeline ? "WeiXinZone" : "WeiXin",
                                baseResp.errCode));
            } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                OttoBus.post(new Intent("com.solmero.android.account.ACTION_WX_RESPONSE")
                        .putExtra("weixinCode", ((SendAuth.Resp) baseResp).code));
            }
        }
    }

    interface Callback {
        void callback(Bitmap bitmap);
    }

    /**
     * A new thread is started for each call because loadBitmap blocks on Glide's get(); the
     * callback runs on that thread.
     */
    static void loadBitmapAsync(Context context, String url, Callback callback) {
        new Thread(() -> {
            loadBitmap(context, url, callback);
        }).start();
    }

    private static void loadBitmap(Context context, String url, Callback callback) {
        Bitmap bitmap = null;
        try {
            // Both caches are bypassed, so each call downloads again.
            bitmap = Glide
                    .with(context)
                    .load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(-1, -1)
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            // Runs even when loading failed, and then passes null.
            callback.callback(bitmap);
        }
    }
}
