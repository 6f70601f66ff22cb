/*
 * Reports push message events to a statistics endpoint. Each report builds an entity with the push
 * app, message id, action code, channel, device registration id and, when a user is present, the
 * actor id, then sends it through a Retrofit service created once in the constructor. Arrival uses
 * action 1 and click uses action 2; the response and any error are discarded.
 */
package com.solmero.android.push.utils;

import android.content.Context;

import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.push.DRPush;
import com.solmero.android.push.entity.StatisticsReqEntity;
import com.solmero.android.push.net.StatisticsRequest;
import com.solmero.android.user.UserStatus;

import io.reactivex.functions.Consumer;

public class StatisticsHelper {
    private Context context;
    private StatisticsRequest request;
    private String channel;
    private String pushApp;

    public StatisticsHelper(Context context, String channel, String pushApp) {
        this.context = context;
        this.channel = channel;
        this.pushApp = pushApp;
        this.request = NetworkFactory.getRetrofit().create(StatisticsRequest.class);
    }

    /**
     * report message received
     *
     * @param msgId message id
     */
    public void reportArrived(String msgId) {
        report(msgId, 1);
    }

    /**
     * report message click
     *
     * @param msgId message id
     */
    public void reportClicked(String msgId) {
        report(msgId, 2);
    }


    private void report(String msgId, int action) {
        // The path carries pushApp and the action code but not msgId, which travels only in the
        // request body.
        String url = String.format("%s/notification/callback/push/%s/msg/%s", "https://api.company.example", pushApp, action);
        StatisticsReqEntity entity = new StatisticsReqEntity();
        entity.setPushApp(pushApp)
                .setMsgId(msgId)
                .setAction(String.valueOf(action))
                .setChannel(channel);
        // A missing registration id is sent as an empty string rather than null.
        entity.setDeviceToken(DRPush.getInstance().getRegistrationId(context) == null ? "" : DRPush.getInstance().getRegistrationId(context));
        // The actor id stays unset when getUser returns null.
        if (UserStatus.getUser() != null) {
            entity.setActorId(UserStatus.getUser().getAid());
        }
        // the result of the report is ignored
        ServiceCreator.createFlowable("receiveNotify", request.record(url, entity))
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Errors are routed to onError, whose body is empty, so a failed report
                        // has no further effect.
                        onError((Throwable) o);
                    }
                });
    }


    private static void onError(Throwable throwable) throws Exception {

    }
}
