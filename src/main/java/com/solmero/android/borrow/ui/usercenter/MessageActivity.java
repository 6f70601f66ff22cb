/*
 * Lists the user's messages twenty per page, with pull-to-refresh and load-more, lets the user
 * mark them all as read, and opens a detail screen for a tapped message. loadMessages fetches one
 * page and passes the result to onMessagesLoaded. That method clears the list on page 0, toggles
 * the empty view and hands the rows to showMessages. The adapter and loading listener are created
 * on the first successful load, and later pages are appended to it. The page field is shared by
 * the listener callbacks and the error path, and the empty view's visibility decides whether the
 * read-all menu item shows.
 */
package com.solmero.android.borrow.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.BaseInfoRequest;
import com.solmero.android.borrow.service.entity.MessageEntity;
import com.solmero.android.borrow.service.entity.MessagesEntity;
import com.solmero.android.borrow.widget.recyclerview.CommonAdapter;
import com.solmero.android.borrow.widget.recyclerview.WrapperViewHolder;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.reactivestreams.Publisher;

public class MessageActivity extends BaseActivity {

    @Res
    private XRecyclerView rvMsg;
    @Res
    private View llNoDataContent;

    /**
     * Created lazily by loadMessages and reused by markAllRead, which relies on a load having run
     * first.
     */
    private BaseInfoRequest baseInfoRequest;
    private SimpleDateFormat dateFormat;
    /**
     * Null until the first successful load; showMessages creates it there and later calls append
     * to it.
     */
    private CommonAdapter<MessageEntity> adapter;

    /**
     * Zero-based page index. onLoadMore increments it, a failed load-more steps it back and
     * onRefresh resets it.
     */
    private int page = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.message_title);
        }

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // The empty view shows until the first page answers, which also keeps read-all hidden.
        showEmptyState(true);
        loadMessages(page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        // Read-all is offered only while the list is showing; showEmptyState invalidates the menu,
        // so this runs again whenever that changes.
        menu.findItem(R.id.menu_read_all).setVisible(llNoDataContent.getVisibility() != View.VISIBLE);
        return true;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == R.id.menu_read_all) {
            markAllRead();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    private void loadMessages(int pageIndex) {
        if (baseInfoRequest == null) {
            baseInfoRequest = NetworkFactory.getRetrofit().create(BaseInfoRequest.class);
        }

        // Each call asks for pageIndex with a page size of 20 and the "ULoan" argument, then
        // unwraps the response content before subscribing.
        addDisposable(ServiceCreator.createFlowable("fetchMessages",
                baseInfoRequest.messages(pageIndex, 20, "ULoan")
        ).flatMap((Function<ContentWrapper<MessagesEntity>, Publisher<MessagesEntity>>) contentWrapper -> Flowable.just(contentWrapper.getContent()))
                .subscribe(messagesEntity -> onMessagesLoaded(pageIndex, messagesEntity),
                        throwable -> {
                            // A failed load-more gives its page back only if page has not moved
                            // since. If page 2 fails while page is still 2, page becomes 1 and the
                            // next load-more asks for 2 again. If a refresh has reset page to 0 in
                            // the meantime, page stays 0.
                            if (pageIndex > 0 && page == pageIndex) {
                                page = pageIndex - 1;
                            }
                            onMessagesError(throwable);
                        })
        );
    }

    private void onMessagesLoaded(int pageIndex, MessagesEntity messagesEntity) throws Exception {
        // A page-0 result replaces the list, so old rows are cleared before showMessages appends
        // the new ones; on the very first load the adapter does not exist yet and nothing is
        // cleared.
        if (pageIndex == 0 && adapter != null) {
            if (adapter.getData() != null) {
                adapter.getData().clear();
            }
            rvMsg.refreshComplete();
        }
        if (pageIndex > 0) {
            rvMsg.loadMoreComplete();
        }
        // Only an empty first page shows the empty view; an empty later page keeps the existing
        // rows visible.
        showEmptyState(pageIndex == 0 && (messagesEntity.getMsgList() == null || messagesEntity.getMsgList().size() <= 0));
        showMessages(messagesEntity.getMsgList());
        // Load-more stays on only after a full page: 20 rows turn it on, while 7 rows or a null
        // list turn it off.
        boolean enableLoadMore = messagesEntity.getMsgList() != null
                && messagesEntity.getMsgList().size() >= 20;
        rvMsg.setLoadingMoreEnabled(enableLoadMore);
    }

    private void onMessagesError(Throwable throwable) throws Exception {
        ToastUtil.show(this, throwable.getMessage());
        // Both spinners are stopped because the failed request may have been either a refresh or a
        // load-more.
        rvMsg.refreshComplete();
        rvMsg.loadMoreComplete();
        // A failed load shows the empty state only when nothing is loaded, which also hides "read all".
        showEmptyState(adapter == null || adapter.getData() == null || adapter.getData().isEmpty());
    }

    private void showEmptyState(boolean empty) {
        if (empty) {
            rvMsg.setVisibility(View.GONE);
            llNoDataContent.setVisibility(View.VISIBLE);
        } else {
            rvMsg.setVisibility(View.VISIBLE);
            llNoDataContent.setVisibility(View.GONE);
        }
        supportInvalidateOptionsMenu();
    }

    private void markAllRead() {
       addDisposable(ServiceCreator.createFlowable("readAll",
               baseInfoRequest.messageReadAll("ULoan")
       ).flatMap((Function<ContentWrapper<EmptyEntity>, Publisher<EmptyEntity>>) contentWrapper ->  Flowable.just(contentWrapper.getContent()))
               .subscribe(this::onMarkAllReadDone, this::onMarkAllReadError)
       );
    }

    private void onMarkAllReadDone(EmptyEntity result) throws Exception {
        // Every loaded row is marked read locally instead of being fetched again; then the
        // ACTION_LETTER_UNREAD_CHANGED event is posted and the list is redrawn.
        List<MessageEntity> messageEntityList = adapter.getData();
        for (MessageEntity messageEntity : messageEntityList) {
            messageEntity.setRead(true);
        }
        OttoBus.post("ACTION_LETTER_UNREAD_CHANGED", "");
        adapter.notifyDataSetChanged();
    }

    private void onMarkAllReadError(Throwable throwable) throws Exception {
        ToastUtil.show(this, throwable.getMessage());
    }

    private void showMessages(List<MessageEntity> messages) {
        if (adapter == null) {
            // The first call builds the adapter around this page's list and attaches the layout
            // manager and the loading listener, so these are set up once.
            adapter = new CommonAdapter<MessageEntity>(this, R.layout.layout_item_message, messages) {
                @Override
                public void convert(WrapperViewHolder holder, MessageEntity entity) {
                    ImageView ivRedDot = holder.findView(R.id.ivRedDot);
                    TextView tvTitle = holder.findView(R.id.tvTitle);
                    TextView tvTime = holder.findView(R.id.tvTime);
                    TextView tvSummary = holder.findView(R.id.tvSummary);

                    // The dot and the title margin are set for both read and unread rows because
                    // recycled views keep their earlier values; an unread title is shifted 16 dp
                    // to make room for the dot.
                    ivRedDot.setVisibility(entity.isRead() ? View.GONE : View.VISIBLE);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvTitle.getLayoutParams();
                    params.leftMargin = entity.isRead() ? 0 : Utils.instance.dpToPx(MessageActivity.this, 16);
                    tvTitle.setLayoutParams(params);
                    tvTitle.setText(entity.getTitle());
                    // The sent time is read as epoch milliseconds and shown as a date only.
                    tvTime.setText(dateFormat.format(new Date(entity.getSentTm())));
                    tvSummary.setText(entity.getContent());

                    holder.getItemView().setOnClickListener(v -> onMessageClicked(entity, holder, v));
                }

                private void onMessageClicked(MessageEntity entity, WrapperViewHolder holder, View v) {
                    // The row is marked read locally and redrawn at its current adapter position;
                    // the detail screen reports the read to the server.
                    entity.setRead(true);
                    adapter.notifyItemChanged(holder.getAdapterPosition());
                    startActivity(new Intent(MessageActivity.this, MessageDetailActivity.class).putExtra("extra_message", (Parcelable) entity));
                }
            };

            rvMsg.setLayoutManager(new LinearLayoutManager(this));
            rvMsg.setAdapter(adapter);
            rvMsg.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // Refresh resets page to 0 before requesting it.
                    loadMessages(page = 0);
                }

                @Override
                public void onLoadMore() {
                    // Load-more advances page first, so the request uses the new index.
                    loadMessages(++page);
                }
            });
        } else {
            // Later pages, and a page 0 loaded again after the clear, are appended here.
            adapter.addAll(messages);
        }
    }
}
