/*
 * Shows one message handed over by the list screen and reports it as read to the server. initView
 * reads the Parcelable extra and closes at once if it is missing. Otherwise it fills the title,
 * time and body, then sends the read request, and only a successful reply posts the unread-changed
 * event.
 */
package com.solmero.android.borrow.ui.usercenter;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.service.BaseInfoRequest;
import com.solmero.android.borrow.service.entity.MessageEntity;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.reactivestreams.Publisher;

public class MessageDetailActivity extends BaseActivity {

    @Res
    private TextView tvTime;
    @Res
    private TextView tvContent;

    private BaseInfoRequest baseInfoRequest;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        MessageEntity message = getIntent().getParcelableExtra("extra_message");
        // Without the extra there is nothing to show, so the screen closes before any view or
        // request is touched.
        if (message == null) {
            finish();
            return;
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(message.getTitle());
        }

        // Unlike the list, the detail time shows hours, minutes and seconds as well as the date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        tvTime.setText(format.format(new Date(message.getSentTm())));
        tvContent.setText(message.getContent());

        baseInfoRequest = NetworkFactory.getRetrofit().create(BaseInfoRequest.class);
        // The request carries the message id and the "ULoan" argument, and the response content is
        // unwrapped before subscribing.
        addDisposable(ServiceCreator.createFlowable("readMessage",
                baseInfoRequest.messageRead(message.getMsgId(), "ULoan")
        ).flatMap((Function<ContentWrapper<EmptyEntity>, Publisher<EmptyEntity>>) contentWrapper -> Flowable.just(contentWrapper.getContent()))
                .subscribe(MessageDetailActivity::onReadMessageDone, MessageDetailActivity::onReadMessageError)
        );
    }

    /**
     * Both callbacks are static, so the subscription holds no reference to this activity.
     */
    private static void onReadMessageDone(EmptyEntity emptyEntity) throws Exception {
        OttoBus.post("ACTION_LETTER_UNREAD_CHANGED", "");
    }

    /**
     * A failed read is ignored: the message stays on screen and no event is posted.
     */
    private static void onReadMessageError(Throwable throwable) throws Exception {
    }
}
