/*
 * Adapts the Xiaomi push client to IPush and supplies the broadcast receiver that handles its
 * messages. init registers with the client only in the app's main process and keeps the configured
 * message handler in a static field, which the nested MiMessageReceiver reads when a notification
 * is clicked. The receiver reports each message's "msgId" extra to DRPush's statistics helper as
 * arrived or clicked. On a click it hands a JSON object of the extras plus the content to that
 * handler, falling back to the client's default click handling when the handler is absent or
 * declines.
 */
package com.solmero.android.push;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * mi implementation of DRPush
 */
public class DRMiPush implements IPush {

    /**
     * Static so MiMessageReceiver, which holds no reference to this object, can read it; a config
     * without a handler leaves any earlier value in place.
     */
    private static IPushMessageHandler messageHandler;


    @Override
    public void init(DRPushConfig config) {
        // Registration is skipped in the app's other processes, so a multi-process app registers
        // only from the main process.
        if (this.isMainProcess(config.getContext())) {
            MiPushClient.registerPush(config.getContext(), config.getMiAppId(), config.getMiAppKey());//注册小米push
        }

        if (config.getMessageHandler() != null) {
            messageHandler = config.getMessageHandler();
        }

    }

    @Override
    public void onAppStart(Context context) {
        // Mi不需要此方法
    }

    @Override
    public String getRegistrationId(Context context) {
        return MiPushClient.getRegId(context);
    }

    /**
     * 自定义message处理器
     */
    public static IPushMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * @return 判断是否为当前主进程
     */
    private boolean isMainProcess(Context context) {
        // The main process is the one named after the package; the loop looks for this pid's entry
        // in the running process list and returns false if it is missing.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static class MiMessageReceiver extends PushMessageReceiver {

        @Override
        public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
            super.onReceivePassThroughMessage(context, message);
            // 需要 透传 消息的时候 拿到 extra 中的 msgId 进行上传消息
            String msgId = message.getExtra().get("msgId");
            if (!TextUtils.isEmpty(msgId) && DRPush.getInstance().getConfig() != null) {
                DRPush.getInstance().getConfig().getStatisticsHelper().reportArrived(msgId);
            }
        }

        @Override
        public void onNotificationMessageArrived(Context context, MiPushMessage message) {
            super.onNotificationMessageArrived(context, message);
            // 拿到 extra 中的 msgId 进行上传消息
            String msgId = message.getExtra().get("msgId");
            if (!TextUtils.isEmpty(msgId) && DRPush.getInstance().getConfig() != null) {
                DRPush.getInstance().getConfig().getStatisticsHelper().reportArrived(msgId);
            }
        }

        /**
         * 点击通知
         */
        @Override
        public void onNotificationMessageClicked(Context context, MiPushMessage message) {
            if (message == null) return;
            // 拿到 extra 中的 msgId 进行上传消息
            String id = message.getExtra().get("msgId");
            if (!TextUtils.isEmpty(id) && DRPush.getInstance().getConfig() != null) {
                DRPush.getInstance().getConfig().getStatisticsHelper().reportClicked(id);
            }
            try {
                JSONObject extraData = new JSONObject();
                if (null != message.getExtra() && !message.getExtra().isEmpty()) {
                    for (Map.Entry<String, String> item : message.getExtra().entrySet()) {
                        String key = item.getKey();
                        String value = item.getValue();
                        // Entries with an empty key or value are dropped.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            extraData.put(key, value);
                        }
                    }
                }
                if (!TextUtils.isEmpty(message.getContent())) {
                    // The message content is stored under "custom", replacing any extra with that
                    // key.
                    extraData.put("custom", message.getContent());
                }
                if (extraData.length() > 0) {
                    // A true result means the handler consumed the click; false, or no handler,
                    // lets the superclass run its default click handling.
                    if (DRMiPush.getMessageHandler() == null || !DRMiPush.getMessageHandler().handleMessage(
                            context, extraData.toString())) {
                        super.onNotificationMessageClicked(context, message);
                    }
                } else {
                    super.onNotificationMessageClicked(context, message);
                }
            } catch (Exception e) {
                // An exception from building the JSON or from the handler is only printed, so the
                // default click handling is then skipped as well.
                e.printStackTrace();
            }
        }
    }
}
