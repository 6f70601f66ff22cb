/*
 * Handles the broadcast sent when a big picture notification built by DRUmengPush is clicked. It
 * rebuilds the Umeng message from the raw JSON carried in the intent, marks it as a click and
 * passes it to the click handler registered on the Umeng push agent. These notifications thus
 * follow the same click path as the others, including the handler call and the click report.
 */
package com.solmero.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收大图通知点击的自定义广播，交给友盟的通知点击处理器
 *
 */
public class DRUmengCustomPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case DRUmengPush.ACTION_NOTIFICATION_BIG_PICTURE_CLICK: {
                String umessage = intent.getStringExtra(DRUmengPush.EXTRA_NOTIFICATION_BIG_PICTURE_RAW_MESSAGE);
                UMessage msg = null;
                try {
                    msg = new UMessage(new JSONObject(umessage));
                    // Setting clickOrDismiss makes DRUmengPush's click handler treat the message
                    // as a click instead of a dismissal; if the JSON fails to parse, msg stays
                    // null and nothing is handled.
                    msg.clickOrDismiss = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (msg != null) {
                    UHandler uHandler = PushAgent.getInstance(context)
                            .getNotificationClickHandler();
                    if (uHandler != null) {
                        uHandler.handleMessage(context, msg);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
