package com.solmero.android.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;

import com.solmero.android.Wait;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stub.backend.Backend;
import stub.backend.ServicesApi;

@RunWith(RobolectricTestRunner.class)
public class DRPushTest {

    /** The app start registers Umeng push; a picture message is shown, reported, and its tap reported. */
    @Test
    public void pictureMessageIsShownAndItsArrivalAndTapReported() throws Exception {
        Backend backend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("UMENG", DRPush.getInstance().getPushType());

        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        backend.table(ServicesApi.FILES).put("push.png", picture.toByteArray());
        String msgId = "m" + System.nanoTime();
        UMessage msg = new UMessage(new JSONObject("{\"msg_id\":\"u1\",\"display_type\":\"custom\",\"body\":{},"
                + "\"extra\":{\"msgId\":\"" + msgId + "\",\"title\":\"还款提醒\",\"text\":\"今日到期\",\"imgUrl\":\""
                + Backend.Server.CMS.url() + "download/push.png\"}}"));
        ((UmengMessageHandler) PushAgent.getInstance(app).getMessageHandler()).dealWithCustomMessage(app, msg);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Wait.until("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("还款提醒", notification.extras.getString(Notification.EXTRA_TITLE));

        notification.contentIntent.send();
        Wait.until("the reports", () -> actions(backend, msgId).size() == 2);
        assertEquals(List.of("1", "2"), actions(backend, msgId));
    }

    private static List<String> actions(Backend backend, String msgId) {
        return backend.table(ServicesApi.PUSH_REPORTS).values().stream().map(r -> (Map<?, ?>) r)
                .filter(r -> msgId.equals(r.get("msgId"))).map(r -> String.valueOf(r.get("action")))
                .sorted().collect(Collectors.toList());
    }
}
