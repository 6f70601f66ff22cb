/*
 * Adapts the Umeng push agent to IPush. init configures the SDK from DRPushConfig and registers
 * the device on a background thread. Only when the config has a message handler does it also
 * install a click handler and a message handler on the agent. A click passes the message extras
 * plus custom text as JSON to the config's handler and reports the click. Notification arrivals
 * are reported, and a custom message carrying an image URL is shown as a big picture notification
 * through NotifyHelper; DRUmengCustomPushReceiver handles that notification's click broadcast. All
 * reports go through the helper DRPush.init put on the config.
 */
package com.solmero.android.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.solmero.android.common.AppContext;
import com.solmero.android.push.notify.NotifyHelper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * umeng implementation of DRPush
 */
public class DRUmengPush implements IPush {

    /**
     * Action of the broadcast a big picture notification sends on click; the intent is limited to
     * this app's package and handled by DRUmengCustomPushReceiver.
     */
    public static final String ACTION_NOTIFICATION_BIG_PICTURE_CLICK = "com.solmero.android.push.ACTION_NOTIFICATION_BIG_PICTURE_CLICK";

    /**
     * The first extra carries the flattened JSON from buildExtraJson; the raw-message extra
     * carries the full raw message, which the receiver parses back into a UMessage.
     */
    public static final String EXTRA_NOTIFICATION_BIG_PICTURE_MESSAGE = "extra_notification_big_picture_message";
    public static final String EXTRA_NOTIFICATION_BIG_PICTURE_RAW_MESSAGE = "extra_notification_big_picture_raw_message";

    /**
     * Created in init and used only by the custom message handler.
     */
    private NotifyHelper notifyHelper;

    /**
     * Drops entries whose key or value is empty and stores custom text under "custom", replacing
     * any extra with that key; a message with neither yields an empty object.
     */
    private static JSONObject buildExtraJson(final UMessage msg) throws Exception {
        JSONObject extraData = new JSONObject();
        if (null != msg.extra && !msg.extra.isEmpty()) {
            for (Map.Entry<String, String> item : msg.extra.entrySet()) {
                String key = item.getKey();
                String value = item.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    extraData.put(key, value);
                }
            }
        }
        if (!TextUtils.isEmpty(msg.custom)) {
            extraData.put("custom", msg.custom);
        }
        return extraData;
    }

    /**
     * 获取app Name
     */
    private static String getAppName(@NonNull final Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            int labelRes = info.labelRes;
            // A label resource id of 0 or less means the label is a literal in nonLocalizedLabel;
            // any failure, including a null label, returns an empty string.
            return labelRes <= 0 ? info.nonLocalizedLabel.toString()
                    : context.getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取Msg id
     */
    private static String getMsgId(final UMessage msg) {
        // Null when the message has no extras or no "msgId" entry; callers skip reporting on null
        // or empty.
        if (msg.extra == null) {
            return null;
        }
        return msg.extra.get("msgId");
    }

    @Override
    public void init(final DRPushConfig config) {
        notifyHelper = new NotifyHelper();
        final PushAgent pushAgent = PushAgent.getInstance(config.getContext());
        //输出sdk的一些调试信息
        UMConfigure.setLogEnabled(AppContext.isDebug());
        UMConfigure.init(config.getContext(), config.getUmengAppKey(), config.getMessageChannel(),
                UMConfigure.DEVICE_TYPE_PHONE, config.getUmengAppSecret());
        pushAgent.setResourcePackageName(config.getResourcePackageName());
        // register runs on a new thread so init returns without waiting; the callbacks only log,
        // so the token is not kept here and getRegistrationId asks the agent instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                pushAgent.register(new IUmengRegisterCallback() {

                    @Override
                    public void onSuccess(String deviceToken) {
                        //注册成功会返回device token
                        if (AppContext.isDebug()) {
                            Log.d("DRPush", "success");
                        }
                    }


                    @Override
                    public void onFailure(String s, String s1) {
                        if (AppContext.isDebug()) {
                            Log.d("DRPush", "error s = " + s + "s1=" + s1);
                        }
                    }
                });
            }
        }).start();
        // Without a message handler neither callback is installed, so the agent's default click
        // and message handling apply and this class reports no arrivals or clicks.
        if (null != config.getMessageHandler()) {
            pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
                @Override
                public void handleMessage(Context context, UMessage msg) {
                    JSONObject extraData = null;
                    // A null message or clickOrDismiss false counts as a dismissal and goes to
                    // dismissNotification; only clicks reach the handler and the click report.
                    if (null != msg && msg.clickOrDismiss) {
                        try {
                            extraData = buildExtraJson(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (extraData != null && extraData.length() > 0) {
                            // A false result means the handler did not take the click, so the
                            // default handling runs.
                            if (!config.getMessageHandler().handleMessage(context, extraData.toString())) {
                                super.handleMessage(context, msg);
                            }
                        } else {
                            super.handleMessage(context, msg);
                        }
                        // 上传信息
                        String msgId = getMsgId(msg);
                        if (!TextUtils.isEmpty(msgId)) {
                            // Reported after the click is handled, whether by the app handler or
                            // by the default.
                            DRPush.getInstance().getConfig().getStatisticsHelper().reportClicked(msgId);
                        }
                    } else {
                        dismissNotification(context, msg);
                    }
                }
            });
            pushAgent.setMessageHandler(new UmengMessageHandler() {

                @Override
                public void dealWithNotificationMessage(Context context, UMessage msg) {
                    // The superclass still builds the standard notification; this override only
                    // adds the arrival report.
                    super.dealWithNotificationMessage(context, msg);
                    // 上传消息
                    String msgId = getMsgId(msg);
                    if (!TextUtils.isEmpty(msgId)) {
                        DRPush.getInstance().getConfig().getStatisticsHelper().reportArrived(msgId);
                    }
                }

                @Override
                public void dealWithCustomMessage(Context context, UMessage msg) {
                    if (null == msg) {
                        return;
                    }
                    // Only messages whose display_type is "custom" are handled; any other type
                    // returns here without an arrival report.
                    if (!"custom".equals(msg.display_type)) {
                        return;
                    }

                    // 上传消息
                    String msgId = getMsgId(msg);
                    if (!TextUtils.isEmpty(msgId)) {
                        DRPush.getInstance().getConfig().getStatisticsHelper().reportArrived(msgId);
                    }
                    JSONObject extraData = null;
                    try {
                        extraData = buildExtraJson(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // From here on nothing is shown unless there is non-empty extra data and,
                    // below, an "imgUrl" extra; such messages end after the arrival report.
                    if (extraData == null || extraData.length() <= 0 || msg.extra == null) {
                        return;
                    }
                    String title = msg.extra.get("title");
                    String ticker = msg.extra.get("text");
                    String picUrl = msg.extra.get("imgUrl");

                    if (TextUtils.isEmpty(picUrl)) {
                        return;
                    }
                    if (TextUtils.isEmpty(title)) {
                        // A missing title falls back to the app's label, or an empty string if
                        // that cannot be read.
                        title = getAppName(context);
                    }

                    Intent clickIntent = new Intent(ACTION_NOTIFICATION_BIG_PICTURE_CLICK).setPackage(context.getPackageName());
                    clickIntent.putExtra(EXTRA_NOTIFICATION_BIG_PICTURE_MESSAGE, extraData.toString());
                    clickIntent.putExtra(EXTRA_NOTIFICATION_BIG_PICTURE_RAW_MESSAGE, msg.getRaw().toString());

                    // A request code taken from the raw message gives each big picture notification
                    // its own PendingIntent, so a click delivers that notification's extras.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, msg.getRaw().toString().hashCode(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // ticker is null when the message has no "text" extra; the notification uses
                    // the config's context, not the callback's.
                    notifyHelper.showNotification(config.getContext(), title, ticker, getSmallIconId(context, msg), picUrl, pendingIntent);

                }


            });
        }
    }


    @Override
    public void onAppStart(Context context) {
        // Called on every app start; the agent instance comes from the context passed in, not from
        // the stored config.
        PushAgent.getInstance(context).onAppStart();
    }

    @Override
    public String getRegistrationId(Context context) {
        // Read from the agent on each call, since the register callback above keeps no token.
        return PushAgent.getInstance(context).getRegistrationId();
    }

    /**
     * Logs the outcome of an enable request only when AppContext.isDebug() is true.
     */
    static class EnableCallback implements IUmengCallback {
        @Override
        public void onSuccess() {
            if (AppContext.isDebug()) {
                Log.d("DRPush", "enable success");
            }
        }

        @Override
        public void onFailure(final String s, final String s1) {
            if (AppContext.isDebug()) {
                Log.d("DRPush", "enable error s = " + s + "s1=" + s1);
            }
        }
    }

    /**
     * Logs the outcome of a disable request only when AppContext.isDebug() is true.
     */
    static class DisableCallback implements IUmengCallback {
        @Override
        public void onSuccess() {
            if (AppContext.isDebug()) {
                Log.d("DRPush", "disable success");
            }
        }

        @Override
        public void onFailure(final String s, final String s1) {
            if (AppContext.isDebug()) {
                Log.d("DRPush", "disable error s = " + s + "s1=" + s1);
            }
        }
    }
}
