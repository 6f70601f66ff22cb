/*
 * Lists the insurance policies already authorized for the current loan application and lets the
 * user add more. The list is loaded once at start and again after CreatePolicyActivity returns
 * RESULT_OK. refreshAdapter fills the list and switches between the scrolling list and the add
 * panel, depending on whether any policy exists. The done button returns RESULT_OK only when the
 * list holds at least one policy, so the caller can tell whether this step is complete.
 */
package com.solmero.android.borrow.ui.auth.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.AuthRequest;
import com.solmero.android.borrow.service.entity.PolicyAuthorizationEntity;
import com.solmero.android.borrow.service.entity.PolicyInsuranceInfoEntity;
import com.solmero.android.borrow.widget.recyclerview.CommonAdapter;
import com.solmero.android.borrow.widget.recyclerview.WrapperViewHolder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ApiError;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

public class PolicyActivity extends BaseActivity {
    private static final int REQUEST_CODE_CREATE_POLICY = 111;
    @Res
    private ScrollView svPolicy;
    @Res
    private RecyclerView rvPolicy;
    @Res
    private Button btnDone;
    @Res
    private FrameLayout flAddPolicy;
    @Res
    private ImageView ivAdd;
    @Res
    private TextView tvAddMore;

    private AuthRequest authRequest;
    /**
     * Created on the first successful load; stays null if no load ever succeeds.
     */
    private CommonAdapter<PolicyAuthorizationEntity> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_policy;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.policy_title);
        }

        ivAdd.setOnClickListener(this);
        tvAddMore.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        // The first load runs without a loading indicator.
        loadPolicies(false);
    }

    @Override
    public void onClick(View v) {
        // Both the add icon and the add-more text open the creation screen.
        if (v == ivAdd || v == tvAddMore) {
            startActivityForResult(new Intent(this, CreatePolicyActivity.class), REQUEST_CODE_CREATE_POLICY);
        } else if (v == btnDone) {
            // With no loaded policies the activity finishes without setting a result, so the
            // caller sees the default canceled result.
            if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_CREATE_POLICY) {
                // A new authorization was created, so the list is fetched again with the loading
                // indicator.
                loadPolicies(true);
            }
        }
    }

    private void loadPolicies(boolean isRefresh) {
        if (authRequest == null) {
            authRequest = NetworkFactory.getRetrofit().create(AuthRequest.class);
        }
        // Only refreshes show the indicator, and the consumers hide it only for refreshes, so show
        // and hide stay paired.
        if (isRefresh) {
            showLoading(false);
        }
        String loanAppId = String.valueOf(Utils.instance.getLoanAppId());
        addDisposable(authRequest.policies(loanAppId, "INSURANCE_POLICY")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(resultToPoliciesUnWrapper())
                .subscribe(onPoliciesLoaded(isRefresh), onLoadError(isRefresh))
        );
    }

    private static Function<Result<ContentWrapper<List<PolicyAuthorizationEntity>>>, Publisher<List<PolicyAuthorizationEntity>>> resultToPoliciesUnWrapper() {
        return (Result<ContentWrapper<List<PolicyAuthorizationEntity>>> ampWrapper) -> {
            // No response, an unsuccessful wrapper or missing content becomes an ApiError tagged
            // "policies".
            ContentWrapper<List<PolicyAuthorizationEntity>> body = ampWrapper.isError() ? null : ampWrapper.response().body();
            if (body == null || !body.isSuccessful() || body.getContent() == null) {
                return Flowable.error(new ApiError("policies", ampWrapper, body));
            }
            return Flowable.just(body.getContent());
        };
    }

    private Consumer<List<PolicyAuthorizationEntity>> onPoliciesLoaded(boolean isRefresh) {
        return new Consumer<List<PolicyAuthorizationEntity>>() {
            @Override public void accept(List<PolicyAuthorizationEntity> policies) throws Exception {
                if (isRefresh) {
                    hideLoading(true);
                }
                refreshAdapter(policies);
            }
        };
    }

    private Consumer<Throwable> onLoadError(boolean isRefresh) {
        return new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
                if (isRefresh) {
                    hideLoading(true);
                }
                // The error message is shown as a toast and the current list is left as it is.
                ToastUtil.show(PolicyActivity.this, throwable.getMessage());
            }
        };
    }

    private void refreshAdapter(List<PolicyAuthorizationEntity> policies) {
        if (adapter == null) {
            adapter = new CommonAdapter<PolicyAuthorizationEntity>(this, R.layout.layout_policy_authorization_item, policies) {
                @Override
                public void convert(WrapperViewHolder holder, PolicyAuthorizationEntity item) {
                    TextView tvName = (TextView) holder.findView(R.id.tvName);
                    // The row name is the website name of the first insurance info entry. It is
                    // empty text when that list is missing or empty, or when its first entry is
                    // null.
                    tvName.setText(item.getThirdPartyParameters().getInsuranceInfo() != null
                            && item.getThirdPartyParameters().getInsuranceInfo().size() > 0
                            && item.getThirdPartyParameters().getInsuranceInfo().get(0) != null
                            ? ((PolicyInsuranceInfoEntity) item.getThirdPartyParameters().getInsuranceInfo().get(0)).getWebsiteName() : null);
                }
            };
            // Vertical scrolling is turned off so the enclosing ScrollView scrolls the whole page,
            // list included.
            rvPolicy.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            rvPolicy.setAdapter(adapter);
        } else {
            // The first call hands the list to the adapter's constructor; later calls replace it.
            adapter.setData(policies);
        }
        // Example: a null or empty list hides svPolicy and shows flAddPolicy, while one policy or
        // more does the opposite.
        boolean hasPolicies = policies != null && policies.size() > 0;
        svPolicy.setVisibility(hasPolicies ? View.VISIBLE : View.GONE);
        flAddPolicy.setVisibility(hasPolicies ? View.GONE : View.VISIBLE);
    }
}
