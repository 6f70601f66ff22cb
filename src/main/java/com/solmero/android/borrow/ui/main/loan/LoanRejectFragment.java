/*
 * Shows why a loan application was rejected and lists recommended third-party loan ads under it.
 * The reason comes from currentLoan when the view is built, and again from any
 * BorrowSummaryWrapper delivered to onBorrowChange. showRejectReason stores blacklistReject, which
 * the ad click handler and ProductsLinkSpan read to pick their analytics event and page id. The ad
 * list comes from a separate retrofit instance and fills the adapter created in initView. Tapping
 * an ad opens its URL, tracks the click, and posts a JSON click record whose result is ignored.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.service.LoanRiverRequest;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;
import com.solmero.android.borrow.service.entity.LoanRiverAdListEntity;
import com.solmero.android.borrow.util.ABTestHelper;
import com.solmero.android.borrow.web.ThirdPartyWebActivity;
import com.solmero.android.borrow.web.TxxyActivity;
import com.solmero.android.borrow.widget.recyclerview.CommonAdapter;
import com.solmero.android.borrow.widget.recyclerview.WrapperViewHolder;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.NetImageView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LoanRejectFragment extends BaseLoanFragment {
    @Res
    private TextView tvHelp;
    @Res
    private TextView tvLoanReject;
    @Res
    private TextView tvLoanRejectContent;
    @Res
    private RecyclerView rvRecommends;
    @Res
    private ImageView ivCreditInquiry;
    @Res
    private TextView tvRejectRecommend;

    /**
     * The adapter is built over this list, and setData later replaces its contents with the loaded
     * entries.
     */
    private List<LoanRiverAdListEntity.LoanRiverAdEntity> ads;
    private CommonAdapter<LoanRiverAdListEntity.LoanRiverAdEntity> adapter;

    public static LoanRejectFragment newInstance() {
        LoanRejectFragment fragment = new LoanRejectFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_reject;
    }

    @Override
    public void initView(Bundle fragmentState) {
        // The A/B flag only hides the credit inquiry image. Its click listener is still set.
        boolean disableTianxiaCredit = ABTestHelper.isTianxiaCreditDisabled(getContext());
        ivCreditInquiry.setVisibility(disableTianxiaCredit ? View.GONE : View.VISIBLE);
        ivCreditInquiry.setOnClickListener(this::onTxxyClick);
        tvHelp.setOnClickListener(this::onFaqClick);

        // When currentLoan is null, the reason texts keep their layout defaults and
        // blacklistReject stays false, so ad clicks are tracked as a common reject.
        if (currentLoan != null) {
            showRejectReason(currentLoan.getBorrowSummary());
        }


        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rvRecommends.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvRecommends.getContext(), llm.getOrientation());
        rvRecommends.addItemDecoration(dividerItemDecoration);
        ads = new ArrayList<>();
        adapter = new CommonAdapter<LoanRiverAdListEntity.LoanRiverAdEntity>(getContext(), R.layout.item_recommend_loan_ad, ads) {
            @Override
            public void convert(WrapperViewHolder holder, LoanRiverAdListEntity.LoanRiverAdEntity entity) {
                holder.setText(R.id.tvAdName, entity.getName());
                holder.setText(R.id.tvDesc, entity.getFeature());
                // Quota and rate share one view, joined by ", ", for example "5000, 1%".
                holder.setText(R.id.tvAmountAndRate, entity.getQuota() + ", " + entity.getRate());
                holder.setText(R.id.tvApplyCount, getString(R.string.loan_reject_ad_apply_count, entity.getCounter()));
                NetImageView nivIcon = (NetImageView) holder.findView(R.id.nivIcon);
                // An empty logo skips the image call, so the view keeps whatever image it already
                // has.
                if (!TextUtils.isEmpty(entity.getLogo())) {
                    nivIcon.setImageUrl(entity.getLogo(), false, 0);
                }

                holder.setOnClickListener(R.id.tvApply, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        ThirdPartyWebActivity.launch(
                                LoanRejectFragment.this.getContext(),
                                entity.getUrl(),
                                "");
                        // A blacklist reject gives "go_other2_click" on "P3021", and any other
                        // case gives "go_other1_click" on "P3020". These match the page ids
                        // recorded in showRejectReason.
                        ULoanAnalytics.track(blacklistReject ? "go_other2_click" : "go_other1_click", blacklistReject ? "P3021" : "P3020");

                        // The body holds the ad name, the user's phone, the fixed source "ULOAN"
                        // and the ad URL. Success and error results are both discarded. Any
                        // exception while building or sending is printed and swallowed, after the
                        // launch and tracking above have already run.
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("appName", entity.getName());
                            jo.put("phone", UserStatus.getUser().getPhone());
                            jo.put("sourceFrom", "ULOAN");
                            jo.put("urlFrom", entity.getUrl());
                            addDisposable(ServiceCreator.createFlowableV3("postAdListClick", BorrowApplication.Companion.getNbaRetrofit().create(LoanRiverRequest.class)
                                    .submitAdClick(RequestBody.create(MediaType.parse("application/json"), jo.toString())))
                                    .subscribe(data -> {
                                    }, e -> {
                                    }));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        rvRecommends.setAdapter(adapter);


        loadAdList();
    }

    private void onTxxyClick(View v) {
        TxxyActivity.showConfirmDialog(getActivity(), UserStatus.getUser().getAid());
    }

    private void onFaqClick(View v) {
        WebControllerActivity.openPage(getContext(), Constant.FAQLink.verifyAndSign, "");
    }

    /**
     * Package-private so that ProductsLinkSpan, in the same package, can read it. Defaults to
     * false until a summary is applied.
     */
    boolean blacklistReject;

    private void showRejectReason(BorrowSummaryWrapper borrowSummary) {
        // Categories are matched exactly. A category that is neither value, or null, sets
        // blacklistReject to false, leaves both texts unchanged and records no page.
        blacklistReject = TextUtils.equals(borrowSummary.getRejectCategory(), "BLACKLIST_REJECT");
        if (blacklistReject) {
            tvLoanReject.setText(R.string.loan_reject_blacklist_content);
            tvLoanRejectContent.setText("");

            trackPage("P3021");
        } else if (TextUtils.equals(borrowSummary.getRejectCategory(), "COMMON_REJECT")) {
            tvLoanReject.setText(R.string.loan_reject_content);
            // The reject time limit is converted by StringFormatter.toDays and inserted into the
            // common reject message.
            tvLoanRejectContent.setText(getString(R.string.loan_reject_common_content,
                    StringFormatter.toDays(borrowSummary.getApplyRejectTimeLimit())));

            trackPage("P3020");
        }
    }

    /**
     * Called by the Otto bus with each posted summary. It re-applies the reason, so the texts and
     * blacklistReject follow the latest summary.
     */
    @Subscribe
    public void onBorrowChange(BorrowSummaryWrapper borrowSummary) {
        showRejectReason(borrowSummary);
    }

    private void loadAdList() {
        showLoading(true);
        // Requests the ad list under the fixed key "uloan_h5_ads" through the separate retrofit
        // instance.
        addDisposable(ServiceCreator.createFlowableV3("requestAdList", BorrowApplication.Companion.getNbaRetrofit().create(LoanRiverRequest.class).getAdList("uloan_h5_ads"))
                .subscribe(this::onAdListLoaded, this::onAdListError));
    }

    private void onAdListLoaded(ContentWrapper<LoanRiverAdListEntity> data) throws Exception {
        hideLoading(false);
        LoanRiverAdListEntity entity = data.getContent();
        // setData replaces the adapter's contents, and notifyDataSetChanged then redraws every
        // row.
        adapter.setData(entity.getList());
        adapter.notifyDataSetChanged();
    }

    /**
     * On failure, loading is hidden and the recommendation list stays empty.
     */
    private void onAdListError(Throwable throwable) throws Exception {
        hideLoading(false);
        // ignore.
    }
}
