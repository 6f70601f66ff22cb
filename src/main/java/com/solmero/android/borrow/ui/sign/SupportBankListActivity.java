/*
 * Lists the banks that are supported, together with their limit data, in a vertical RecyclerView.
 * initView sets up the list with an adapter that has no data yet, then loadSupportBanks requests
 * the list. showBankList hands the returned entries to that adapter, and onLoadBanksError shows
 * and logs the failure.
 */
package com.solmero.android.borrow.ui.sign;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.service.BankcardRequest;
import com.solmero.android.borrow.service.entity.BankListLimitEntity;
import com.solmero.android.borrow.ui.sign.adapter.SupportBankAdapter;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.widgets.ToastUtil;

import java.util.List;

/**
 * 支持银行列表.
 */
public class SupportBankListActivity extends BaseActivity {

    private static final String TAG = "SupportBankListActivity";

    @Res
    private RecyclerView rvBank;

    /**
     * Assigned a new SupportBankAdapter in initView, and updated later when the bank list arrives.
     */
    @Res
    private SupportBankAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_support_bank_list;
    }

    @Override
    public void initView(Bundle state) {
        setTitle(R.string.supportBank);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvBank.setLayoutManager(layoutManager);
        // The adapter starts without data; the rows appear only after updateBankLimits is called
        // in showBankList.
        rvBank.setAdapter(adapter = new SupportBankAdapter(this, null));

        loadSupportBanks();
    }

    private void loadSupportBanks() {
        showLoading(false);

        request("querySupportBankList", NetworkFactory.getRetrofit().create(BankcardRequest.class).
                querySupportBankList(), wrapper -> {
            showBankList(wrapper);
        }, e -> {
            onLoadBanksError(e);
        });
    }

    private void showBankList(ContentWrapper wrapper) throws Exception {
        hideLoading(true);

        BankListLimitEntity bankList = (BankListLimitEntity) wrapper.getContent();
        // Null content leaves the list empty. Otherwise the entity's data list is passed to the
        // adapter as it is.
        if (bankList != null) {
            List<BankListLimitEntity.BankLimit> bankLimits = bankList.getData();
            adapter.updateBankLimits(bankLimits);
        }
    }

    /**
     * Nothing is retried on failure; the list stays in its previous state and the error message is
     * shown and logged.
     */
    private void onLoadBanksError(Throwable e) throws Exception {
        hideLoading(true);

        ToastUtil.show(this, e.getMessage());

        Log.error(TAG, e.getMessage(), e);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
