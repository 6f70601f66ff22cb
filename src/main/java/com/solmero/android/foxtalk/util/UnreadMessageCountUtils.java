package com.solmero.android.foxtalk.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.solmero.android.common.AppContext;
import com.solmero.android.drsocket.DrSocket;
import com.solmero.android.drsocket.ISocketPacketCallback;
import com.solmero.android.drsocket.socket.packet.Packet;
import com.solmero.android.drsocket.utils.ConnectionConfigs;
import com.solmero.android.drsocket.utils.Logger;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.socket.packet.down.MessageBody;
import com.solmero.android.foxtalk.webservice.ApiFactory;
import com.solmero.android.foxtalk.webservice.ChatApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 客服消息未读数: 聊天界面关闭后, 每收到客服的消息就向服务端查询未读数, 显示在通知栏;
 * 聊天界面打开时暂停计数, 消息确认已读后清零.
 */
public class UnreadMessageCountUtils {

    private static final int NOTIFICATION_ID = 1222;
    private static final String CHANNEL_ID = "foxtalk_unread";

    private static boolean counting = true;

    private static ISocketPacketCallback.Stub messageCallback = new ISocketPacketCallback.Stub() {
        @Override
        public void onPacketReceived(Packet packet) {
            // 客户自己发出的消息也会推送回来, 只有客服的消息计入未读
            if (counting && packet.getBody() instanceof MessageBody
                    && !"CUSTOMER".equals(((MessageBody) packet.getBody()).getFrom().getType())) {
                refreshUnreadCount();
            }
        }

        @Override
        public void onPacketSent(Packet packet) {
        }
    };

    public static void pauseCounting() {
        counting = false;
        DrSocket.unsubscribe("msg", messageCallback);
    }

    public static void resumeCounting() {
        counting = true;
        DrSocket.subscribe("msg", messageCallback);
        refreshUnreadCount();
    }

    public static void resetUnreadCount() {
        showUnreadCount(0);
    }

    private static void refreshUnreadCount() {
        Context context = AppContext.getContext();
        ApiFactory.createService(context, ConnectionConfigs.getCurrentConfig().getImBaseUrl(), ChatApi.class)
                .getUnReadCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wrapper -> {
                    if (counting && wrapper.code == 0 && wrapper.data != null) {
                        showUnreadCount(wrapper.data.getUnReadCount());
                    }
                }, error -> Logger.logWarning("UnreadMessageCountUtils", "获取未读数失败:" + error.getMessage()));
    }

    private static void showUnreadCount(int count) {
        Context context = AppContext.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (count <= 0) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.foxtalk_unread_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.foxtalk_ic_status_online)
                .setContentTitle(context.getString(R.string.foxtalk_title_default))
                .setContentText(context.getString(R.string.foxtalk_unread_count, count))
                .setNumber(count)
                .setAutoCancel(true)
                .build());
    }
}
