/*
 * Lists past repayment transactions in a RecyclerView. initView builds a CommonAdapter over an
 * empty list, wraps it in a HeaderAndFooterWrapperAdapter with one static header at position 0,
 * and attaches the wrapper to the list. It then starts the history request. On success, the
 * callback replaces the inner adapter's data and refreshes through the wrapper. On error, the
 * callback shows the exception message as a toast. Both callbacks end the loading indicator shown
 * before the request.
 */
package com.solmero.android.borrow.ui.repayment;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.service.RepaymentRequest;
import com.solmero.android.borrow.service.entity.PaymentHistoryEntity;
import com.solmero.android.borrow.service.entity.PaymentHistoryItemEntity;
import com.solmero.android.borrow.widget.recyclerview.CommonAdapter;
import com.solmero.android.borrow.widget.recyclerview.HeaderAndFooterWrapperAdapter;
import com.solmero.android.borrow.widget.recyclerview.WrapperViewHolder;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PaymentHistoryActivity extends BaseActivity {
    @Res
    RecyclerView rvHistory;

    private CommonAdapter<PaymentHistoryItemEntity> adapter;
    private HeaderAndFooterWrapperAdapter wrapperAdapter;
    /**
     * Empty backing list handed to the adapter at construction. Loaded results arrive later
     * through adapter.setData.
     */
    private List<PaymentHistoryItemEntity> historyItems;

    @Override
    public int getLayoutId() {
        return R.layout.activity_payment_history;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.payment_history);

        historyItems = new ArrayList<>();
        adapter = new CommonAdapter<PaymentHistoryItemEntity>(this, R.layout.item_payment_history, historyItems) {
            @Override
            public void convert(WrapperViewHolder holder, PaymentHistoryItemEntity user) {
                // Date and time are both derived from the same transDate value, formatted two
                // ways.
                holder.setText(R.id.tvPayDate, StringFormatter.formatDate(user.getTransDate()));
                holder.setText(R.id.tvPayTime, StringFormatter.formatTime(user.getTransDate()));
                holder.setText(R.id.tvPayAmount, StringFormatter.formatMoney(user.getAmount()));
                holder.setText(R.id.tvTransactionStatus,user.getStatus());
                TextView tvStatus = (TextView) holder.findView(R.id.tvTransactionStatus);
                // The null check is needed because a switch on a null String throws
                // NullPointerException.
                if (user.getStatus() != null) {
                    // Only these three status values set a colour. Any other value leaves the
                    // view's current text colour unchanged.
                    switch (user.getStatus()) {
                        case "成功":
                            tvStatus.setTextColor(getResources().getColor(R.color.C18));
                            break;
                        case "处理中":
                            tvStatus.setTextColor(getResources().getColor(R.color.C10));
                            break;
                        case "失败":
                            tvStatus.setTextColor(getResources().getColor(R.color.textBlack));
                            break;
                    }
                }
            }
        };

        // The header carries no data, since it is registered below with a null object, so there is
        // nothing to bind here.
        wrapperAdapter = new HeaderAndFooterWrapperAdapter(adapter) {
            @Override
            public void bindHeaderHolder(WrapperViewHolder viewHolder, int headerPos, int layoutId, Object o) {

            }
        };
        wrapperAdapter.setHeader(0, R.layout.layout_header_pay_history, null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvHistory.setLayoutManager(linearLayoutManager);
        // The divider takes its orientation from the layout manager, so it matches the vertical
        // list.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvHistory.getContext(),
                linearLayoutManager.getOrientation());
        rvHistory.addItemDecoration(dividerItemDecoration);
        rvHistory.setAdapter(wrapperAdapter);

        // The request starts only after both adapters are attached, so the success callback always
        // has a list to update.
        loadPaymentHistory();
    }

    private void loadPaymentHistory() {
        showLoading(true);
        request("requestPaymentHistory", retrofit.create(RepaymentRequest.class).getPaymentHistory(),
                this::onPaymentHistoryLoaded, this::onRequestError);
    }

    private void onPaymentHistoryLoaded(ContentWrapper<PaymentHistoryEntity> wrapper) throws Exception {
        hideLoading(false);
        // The RecyclerView observes the wrapper, not the inner adapter, so the refresh goes
        // through the wrapper after the data is replaced.
        adapter.setData(wrapper.getContent().getPaymentList());
        wrapperAdapter.notifyDataSetChanged(); //刷新列表
    }

    private void onRequestError(Throwable e) throws Exception {
        hideLoading(false);
        ToastUtil.show(this, e.getMessage());
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
