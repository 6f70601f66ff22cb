/*
 * Shows how far the user's application has progressed as a percentage ring, names the product they
 * applied for, and offers the other loan products with their maximum quotas. The percent and the
 * loan type arrive as arguments from newInstance and are drawn in initView. Later
 * BorrowSummaryWrapper events passed to onSubscribe redraw them through the same showProgress.
 * initView also starts one product-list request: success fills the quota labels and failure shows
 * a toast. Taps on a product card or the continue button open web pages under the CMS_HOST string
 * resource.
 */
package com.solmero.android.borrow.ui.nba.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseFragment;
import com.solmero.android.borrow.service.NbaMainRequest;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;
import com.solmero.android.borrow.service.entity.NbaProductEntity;
import com.solmero.android.borrow.ui.webview.WebControllerActivity;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

import io.reactivex.functions.Consumer;

import java.util.List;

public class LoanProgressFragment extends BaseFragment {
    private static final String logTag = "LoanProgressFragment";
    @Res
    private ProgressBar circularProgressBar;
    @Res
    private TextView circularProgressBarText;
    @Res
    private TextView tvProductDesc;
    @Res
    private TextView tvProductType;
    @Res
    private View cvTaobaoConsumer;
    @Res
    private View cvCreditCardConsumer;
    @Res
    private View cvWorkerConsumer;
    @Res
    private TextView tvConsumerQuaTa;
    @Res
    private TextView tvCardQuaTa;
    @Res
    private TextView tvWorkerQuaTa;
    @Res
    private Button btContinueApply;


    /**
     * Stores the percent and loan type under the two keys that initView reads back. A type outside
     * the three codes handled in showProgress leaves the product type label unchanged and every
     * card visible.
     */
    public static LoanProgressFragment newInstance(String percent, String loanType) {
        LoanProgressFragment loanProgressFragment = new LoanProgressFragment();
        Bundle args = new Bundle();
        args.putString("LoanProgressFragment.PERCENT", percent);
        args.putString("LoanProgressFragment.TAG", loanType);
        loanProgressFragment.setArguments(args);
        return loanProgressFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_progress;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        tvProductDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.textBlack));
        tvProductDesc.setText(R.string.otherBorrow);
        // A missing percent argument falls back to "0", but the loan type has no default.
        showProgress(getArguments().getString("LoanProgressFragment.PERCENT", "0"), getArguments().getString("LoanProgressFragment.TAG"));

        loadProductList();

        // Routes taps on the continue button and the three cards to onClick.
        setOnClickListeners(btContinueApply, cvTaobaoConsumer, cvCreditCardConsumer, cvWorkerConsumer);
    }

    private void showProgress(final String percent, final String loanType) {
        // The value is parsed as a double and then truncated, so "42.7" shows 42 and an empty or
        // null percent shows 0. Text such as "abc" lands in the catch and displays 0%.
        String displayPercent = TextUtils.isEmpty(percent) ? "0" : percent;
        try {
            int percentInt = (int) Double.parseDouble(displayPercent);
            circularProgressBar.setProgress(percentInt);
            circularProgressBarText.setText(getString(R.string.main_progress, percentInt));
        } catch (NumberFormatException e) {
            circularProgressBar.setProgress(0);
            circularProgressBarText.setText("0%");
        }

        // All three cards are made visible first, so a repeat call from onSubscribe does not leave
        // a card hidden by an earlier loan type. The switch then hides only the card of the
        // product already applied for.
        cvTaobaoConsumer.setVisibility(View.VISIBLE);
        cvCreditCardConsumer.setVisibility(View.VISIBLE);
        cvWorkerConsumer.setVisibility(View.VISIBLE);

        switch (loanType) {
            case "CONSUMPTION_TALENT":
                tvProductType.setText(R.string.consumerGoodTalent);
                cvTaobaoConsumer.setVisibility(View.GONE);
                break;

            case "CREDIT_CARD_HOLDER":
                tvProductType.setText(R.string.creditCardFamily);
                cvCreditCardConsumer.setVisibility(View.GONE);
                break;

            case "WAGE_EARNER":
                tvProductType.setText(R.string.worker);
                cvWorkerConsumer.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);
        if (v == cvTaobaoConsumer) {
            // replace binds to the path literal before concatenation, so only the path
            // placeholders change and CMS_HOST is untouched. With aid 123 the result is CMS_HOST +
            // "mkt/nba-app/index.html#/loandetail/CONSUMPTION_TALENT/123".
            String cmsUrl = getString(R.string.CMS_HOST) + "mkt/nba-app/index.html#/loandetail/{type}/{borrowId}"
                    .replace("{type}", "CONSUMPTION_TALENT").replace("{borrowId}", UserStatus.getUser().getAid());
            WebControllerActivity.startPage(getContext(), cmsUrl, "", true);
        } else if (v == cvCreditCardConsumer) {
            String cmsUrl = getString(R.string.CMS_HOST) + "mkt/nba-app/index.html#/loandetail/{type}/{borrowId}"
                    .replace("{type}", "CREDIT_CARD_HOLDER").replace("{borrowId}", UserStatus.getUser().getAid());
            WebControllerActivity.startPage(getContext(), cmsUrl, "", true);
        } else if (v == cvWorkerConsumer) {
            String cmsUrl = getString(R.string.CMS_HOST) + "mkt/nba-app/index.html#/loandetail/{type}/{borrowId}"
                    .replace("{type}", "WAGE_EARNER").replace("{borrowId}", UserStatus.getUser().getAid());
            WebControllerActivity.startPage(getContext(), cmsUrl, "", true);
        } else if (v == btContinueApply) {
            // The continue button opens the authroot page, which has no user or type segment.
            String cmsAuthRootUrl = getString(R.string.CMS_HOST) + "mkt/nba-app/index.html#/authroot";
            WebControllerActivity.startPage(getContext(), cmsAuthRootUrl, "", true);
        }
    }

    @Subscribe
    public void onSubscribe(BorrowSummaryWrapper wrapper) {
        // Each event redraws the ring, label and card visibility from its percent and loan type,
        // with the same empty and unparsable fallbacks as the initial arguments.
        showProgress(wrapper.getPercent(), wrapper.getLoanType());
    }

    private void loadProductList() {
        showLoading();
        // The request is tagged "queryProductList" and its disposable is passed to addDisposable.
        // Both the success and failure handlers end the loading indicator started just above.
        addDisposable(ServiceCreator.createFlowableV3("queryProductList", retrofit.create(NbaMainRequest.class).getProductList())
                .subscribe(new Consumer<ContentWrapper<List<NbaProductEntity>>>() {
                    @Override
                    public void accept(ContentWrapper<List<NbaProductEntity>> result) throws Exception {
                        onProductListLoaded(result);
                    }
                }
                , e -> {
                    onProductListError(e);
                }));
    }

    private void onProductListLoaded(ContentWrapper<List<NbaProductEntity>> content) throws Exception {
        hideLoading(true);
        // A null or empty list leaves the quota labels as they are. Each known type sets its own
        // label from getMaxQuota through FormatterUtil.toTenThousands, unknown types fall to
        // default, and a repeated type ends with its last entry.
        List<NbaProductEntity> plist = content.getContent();
        if (plist != null && plist.size() > 0) {
            for (NbaProductEntity p : plist) {
                switch (p.getType()) {
                    case "CONSUMPTION_TALENT":
                        tvConsumerQuaTa.setText(getString(R.string.howManyM, FormatterUtil.toTenThousands( p.getMaxQuota())));
                        break;
                    case "CREDIT_CARD_HOLDER":
                        tvCardQuaTa.setText(getString(R.string.howManyM, FormatterUtil.toTenThousands( p.getMaxQuota())));
                        break;
                    case "WAGE_EARNER":
                        tvWorkerQuaTa.setText(getString(R.string.howManyM,FormatterUtil.toTenThousands( p.getMaxQuota())));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void onProductListError(Throwable e) throws Exception {
        hideLoading(true);
        ToastUtil.show(getContext(), e.getMessage());
        // String.valueOf turns a null message into the text "null", and the throwable is passed
        // along so its stack trace is logged too.
        Log.e(logTag, String.valueOf(e.getMessage()), e);
    }
}
