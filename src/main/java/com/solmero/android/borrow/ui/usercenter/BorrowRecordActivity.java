/*
 * Shows the user's loan history, with one current in-progress loan pulled out into a summary card
 * and every other loan listed in a RecyclerView. initView wires the list, shows the empty state
 * and sends one history request. onLoanHistoryLoaded or onLoanHistoryError then sets the card's
 * visibility, and refreshEmptyState chooses between the content and empty views from the card and
 * the list together. The id of the loan in the card is kept in a field, so the claims-notice page
 * opened after a JWT fetch can carry it.
 */
package com.solmero.android.borrow.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.service.BorrowQueryRequest;
import com.solmero.android.borrow.service.entity.LoanHistoryEntity;
import com.solmero.android.borrow.ui.main.MainActivity;
import com.solmero.android.borrow.ui.usercenter.adapter.LoanHistoryAdapter;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.borrow.util.JWTHelper;
import com.solmero.android.borrow.util.LoanUtils;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class BorrowRecordActivity extends BaseActivity {
    private static final String TAG = "BorrowRecordActivity";

    @Res
    private RecyclerView rvLoan;
    @Res
    private TextView tvApplyDate;
    @Res
    private TextView tvBorrowAmount;
    @Res
    private TextView tvStatus;
    @Res
    private TextView tvDeadline;
    @Res
    private TextView tvHelp;
    @Res
    private Button btnGoApply;
    @Res
    private View llCurrentLoan;
    @Res
    private View llNoDataContent;
    @Res
    private View llContent;
    @Res
    private View tvLoanInfo;

    private LoanHistoryAdapter loanAdapter;

    /**
     * Id of the loan shown in the summary card, set only when a current in-progress loan arrives;
     * while it is null, the claims-notice link is built with an empty loanId.
     */
    private String currentLoanId = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_borrow_record;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.mainDrawer_loan_history);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvLoan.setLayoutManager(linearLayoutManager);

        loanAdapter = new LoanHistoryAdapter(this, null);
        rvLoan.setAdapter(loanAdapter);

        // The empty view is shown first so the screen has a defined state until the request
        // answers.
        showEmptyState(true);
        queryLoanHistory();
        setOnClickListeners(tvHelp, btnGoApply, tvLoanInfo);
    }

    private void showEmptyState(boolean empty) {
        if (empty) {
            llNoDataContent.setVisibility(View.VISIBLE);
            llContent.setVisibility(View.GONE);
        } else {
            llNoDataContent.setVisibility(View.GONE);
            llContent.setVisibility(View.VISIBLE);
        }
    }

    private void refreshEmptyState() {
        // The empty view wins only when the card is hidden and the list has no rows, so a current
        // loan on its own is enough to show the content.
        showEmptyState(llCurrentLoan.getVisibility() == View.GONE && loanAdapter.getItemCount() <= 0);
    }

    private void queryLoanHistory() {
        request("queryLoanHistory", NetworkFactory.getRetrofit().create(BorrowQueryRequest.class).requestLoanHistory(),
                this::onLoanHistoryLoaded,
                this::onLoanHistoryError);
    }

    private void onLoanHistoryLoaded(ContentWrapper<LoanHistoryEntity> contentWrapper) throws Exception {
        LoanHistoryEntity loanHistoryEntity = contentWrapper.getContent();
        // The card is hidden first so it reappears only if this response holds a qualifying loan;
        // a null entity or null list leaves the adapter untouched and falls through to the
        // empty-state check.
        llCurrentLoan.setVisibility(View.GONE);
        if (loanHistoryEntity != null) {
            List<LoanHistoryEntity.LoanHistoryItemEntity> loanHistoryItemEntityList = loanHistoryEntity.getLoanList();
            if (loanHistoryItemEntityList != null) {
                List<LoanHistoryEntity.LoanHistoryItemEntity> others = new ArrayList<>();
                for (LoanHistoryEntity.LoanHistoryItemEntity loanHistoryItem : loanHistoryItemEntityList) {
                    // Status matching ignores case, so "repayments" and "REPAYMENTS" both count as
                    // in progress.
                    boolean isInProgress = "ISSUING".equalsIgnoreCase(loanHistoryItem.getDisplayStatus())
                            ||
                            "REPAYMENTS".equalsIgnoreCase(loanHistoryItem.getDisplayStatus());
                    // A loan needs both the current flag and an in-progress status to take the
                    // card; a current loan with any other status goes into the list. If several
                    // items qualify, each one overwrites the card texts and the id, so the card
                    // shows the last of them.
                    if (loanHistoryItem.isCurrentLoan() && isInProgress) {
                        currentLoanId = String.valueOf(loanHistoryItem.getLoanId());
                        llCurrentLoan.setVisibility(View.VISIBLE);
                        tvApplyDate.setText(getString(R.string.applyDate, FormatterUtil.formatDate(loanHistoryItem.getAppDate())));
                        tvStatus.setText(LoanUtils.getStatusText(this, loanHistoryItem.getDisplayStatus()));
                        tvBorrowAmount.setText(FormatterUtil.formatAmount(loanHistoryItem.getContractAmount()));
                        tvDeadline.setText(String.valueOf(loanHistoryItem.getMaturity()));
                    } else {
                        others.add(loanHistoryItem);
                    }
                }
                // The list gets every loan that did not take the card, in the order the server
                // sent them.
                loanAdapter.setItems(others);
            }
        }
        refreshEmptyState();
    }

    private void onLoanHistoryError(Throwable throwable) throws Exception {
        // On failure the card is hidden and the empty state depends only on rows already in the
        // adapter; the throwable's message is both toasted and logged.
        llCurrentLoan.setVisibility(View.GONE);
        refreshEmptyState();
        ToastUtil.show(this, throwable.getMessage());
        Log.error(TAG, throwable.getMessage(), throwable);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The base class handles the click first, then the view id picks the action; ids not
        // listed here do nothing.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvHelp:
                startActivity(new Intent(this, ServiceFeedBackActivity.class));
                break;
            case R.id.btnGoApply:
                Intent intent = MainActivity.createHomeIntent(this);
                intent.putExtra("EXTRA_TAG_CLOSE_DRAWER", true);
                startActivity(intent);
                break;
            case R.id.tvLoanInfo:
                openClaimsNotice();
                break;
            default:
                break;
        }
    }

    private void openClaimsNotice() {
        // The loading indicator stays up until the token callback runs, and both outcomes hide it.
        showLoading(false);
        JWTHelper.fetchJwtToken(new JWTHelper.JWTCallBack() {
            @Override
            public void onSuccess(String token) {
                hideLoading(true);
                //打开理赔信息声明【网页 mkt/litev3/index.html?token={token}&loanId={loanId}#/claimsNotice】
                String loanID = currentLoanId == null ? "" : currentLoanId;
                // For example, with token "abc" and currentLoanId "42", the URL is the CMS_HOST
                // string resource followed by
                // "mkt/litev3/index.html?token=abc&loanId=42#/claimsNotice".
                String url = getString(R.string.CMS_HOST) + "mkt/litev3/index.html?token=" + token + "&loanId=" + loanID + "#/claimsNotice";
                WebControllerActivity.openPage(BorrowRecordActivity.this, url, "");
            }

            @Override
            public void onFailure() {
                hideLoading(true);
                // Without a token no page opens; the user sees only the failure hint.
                ToastUtil.show(BorrowRecordActivity.this, R.string.fetchJwtFailHint);
            }
        });
    }
}
