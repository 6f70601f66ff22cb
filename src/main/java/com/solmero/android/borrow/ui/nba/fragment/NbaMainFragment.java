/*
 * Lists the three loan products with their maximum quotas and opens a product's detail page when
 * its card is tapped. initView first shows quotas from optional arguments or built-in defaults,
 * then requests the product list; on success the labels are overwritten with the server's quotas.
 * Taps from a user who is not ready go to DrProtection or, failing that, to login. Only ready
 * users reach the detail pages.
 */
package com.solmero.android.borrow.ui.nba.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.account.Account;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseFragment;
import com.solmero.android.borrow.service.NbaMainRequest;
import com.solmero.android.borrow.service.entity.NbaProductEntity;
import com.solmero.android.borrow.ui.webview.WebControllerActivity;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.drprotection.DrProtection;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.functions.Consumer;

import java.util.List;

public class NbaMainFragment extends BaseFragment {
    private static final String logTag = "NbaMainFragment";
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

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nba_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // getArguments is null when the fragment was created without setArguments, so an empty
        // Bundle is used and each quota falls to its default: 5, 10 and 8.
        Bundle argBundle = getArguments() == null ? new Bundle() : getArguments();
        int consumerQuo = argBundle.getInt("PARAMS_CONSUMER_MAX_QUOTA", 5);
        int cardQuo = argBundle.getInt("PARAMS_CREDIT_CARD_MAX_QUOTA", 10);
        int workerQuo = argBundle.getInt("PARAMS_WORKER_MAX_QUOTA", 8);
        tvConsumerQuaTa.setText(getString(R.string.howManyM, consumerQuo));
        tvCardQuaTa.setText(getString(R.string.howManyM, cardQuo));
        tvWorkerQuaTa.setText(getString(R.string.howManyM, workerQuo));
        // Only the three cards are wired to onClick.
        setOnClickListeners(cvTaobaoConsumer, cvCreditCardConsumer, cvWorkerConsumer);

        // The request runs after the defaults are drawn, so they stay visible until a response
        // arrives, or for good if it fails.
        loadProductList();
    }

    private void loadProductList() {
        showLoading();
        // Tagged "queryProductList" and registered with addDisposable. Both outcomes hide the
        // loading indicator shown just before.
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
        List<NbaProductEntity> plist = content.getContent();
        // A null or empty list keeps the argument or default quotas. Each known type overwrites
        // its label from getMaxQuota through FormatterUtil.toTenThousands, an unknown type matches
        // no case, and a repeated type ends with its last entry.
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
                }
            }
        }
    }

    private void onProductListError(Throwable e) throws Exception {
        hideLoading(true);
        ToastUtil.show(getContext(), e.getMessage());
        // Only the message is logged here, with String.valueOf turning a null message into "null".
        Log.e(logTag, String.valueOf(e.getMessage()));
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);
        // Login starts only when DrProtection.showIfNeeded returns false. In this branch the
        // tapped view is not examined.
        if(!UserStatus.isReady()) {
            if (!DrProtection.showIfNeeded(getActivity())) {
                Account.Login.startLogin(getActivity());
            }
        } else {
            if (v == cvTaobaoConsumer) {
                // The placeholders are replaced in the path literal before it is joined to
                // CMS_HOST. With aid 123 this card yields CMS_HOST followed by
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
            }
        }
    }
}
