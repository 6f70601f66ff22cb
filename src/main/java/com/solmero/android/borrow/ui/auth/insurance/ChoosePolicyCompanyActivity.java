/*
 * Lets the user pick one insurance policy company and returns it to the caller as the
 * "extra_select_policy_company" result extra. On start it fetches the supported companies, then
 * the loan application's existing INSURANCE_POLICY authorizations. sortCompanies merges the two
 * into one ordered list, which is kept in companies and shown through a lazily built adapter.
 * Typing in the search box shows either the full list or a subset filtered by name. Tapping a
 * company that is online and not yet authorized marks it selected, sets the result and finishes; a
 * load failure only shows a toast.
 */
package com.solmero.android.borrow.ui.auth.insurance;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.AuthRequest;
import com.solmero.android.borrow.service.entity.PolicyAuthorizationEntity;
import com.solmero.android.borrow.service.entity.PolicyCompanyEntity;
import com.solmero.android.borrow.service.entity.PolicyInsuranceInfoEntity;
import com.solmero.android.borrow.widget.recyclerview.CommonAdapter;
import com.solmero.android.borrow.widget.recyclerview.WrapperViewHolder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ApiError;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

public class ChoosePolicyCompanyActivity extends BaseActivity {

    @Res
    private MyEditText etSearch;
    @Res
    private RecyclerView rvCompanies;

    /**
     * Full merged list from the last successful load. Search filters read from it, and it stays
     * null until that load completes.
     */
    private List<PolicyCompanyEntity> companies;
    /**
     * Built on the first refreshAdapter call and reused afterwards.
     */
    private CommonAdapter<PolicyCompanyEntity> adapter;
    private AuthRequest authRequest;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_policy_company;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.choose_policy_company_title);
        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // An empty query restores the full list and anything else filters it, so clearing the
            // box undoes a search.
            @Override public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    refreshAdapter(companies);
                    return;
                }
                filterCompanies(s.toString());
            }
        });

        loadCompanies();
    }

    /**
     * 加载政策公司列表
     */
    private void loadCompanies() {
        if (authRequest == null) {
            authRequest = NetworkFactory.getRetrofit().create(AuthRequest.class);
        }

        // Runs the two requests in sequence: the companies list must arrive before the policies
        // request starts, because mergePolicies needs both. A failure in either step skips the
        // rest and reaches onSubmitError.
        addDisposable(authRequest.supportPoliciesCompany()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(resultToCompaniesUnWrapper())
                .flatMap(companies -> loadPolicies(companies))
                .subscribe(onCompaniesLoaded(), onSubmitError())
        );
    }

    private static Function<Result<ContentWrapper<List<PolicyCompanyEntity>>>, Publisher<List<PolicyCompanyEntity>>> resultToCompaniesUnWrapper() {
        return (Result<ContentWrapper<List<PolicyCompanyEntity>>>ampWrapper) -> {
            // Result.isError marks a transport failure with no response, so body is treated as
            // absent. An absent body, an unsuccessful wrapper or missing content is turned into an
            // ApiError tagged with the endpoint name.
            ContentWrapper<List<PolicyCompanyEntity>> body = ampWrapper.isError() ? null : ampWrapper.response().body();
            if (body == null || !body.isSuccessful() || body.getContent() == null) {
                return Flowable.error(new ApiError("supportPoliciesCompany", ampWrapper, body));
            }
            return Flowable.just(body.getContent());
        };
    }

    private Publisher<List<PolicyCompanyEntity>> loadPolicies(List<PolicyCompanyEntity> companies) throws Exception {
        // The loan application id is read at call time from the shared Utils instance.
        String loanAppId = String.valueOf(Utils.instance.getLoanAppId());
        return authRequest.policies(loanAppId, "INSURANCE_POLICY")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(resultToPoliciesUnWrapper())
                .flatMap(policies -> mergePolicies(companies, policies));
    }

    /**
     * Same unwrapping rule as resultToCompaniesUnWrapper, tagged "policies".
     */
    private static Function<Result<ContentWrapper<List<PolicyAuthorizationEntity>>>, Publisher<List<PolicyAuthorizationEntity>>> resultToPoliciesUnWrapper() {
        return (Result<ContentWrapper<List<PolicyAuthorizationEntity>>> ampWrapper) -> {
            ContentWrapper<List<PolicyAuthorizationEntity>> body = ampWrapper.isError() ? null : ampWrapper.response().body();
            if (body == null || !body.isSuccessful() || body.getContent() == null) {
                return Flowable.error(new ApiError("policies", ampWrapper, body));
            }
            return Flowable.just(body.getContent());
        };
    }

    /**
     * Wraps the synchronous sort so it fits into the flatMap chain.
     */
    private Publisher<List<PolicyCompanyEntity>> mergePolicies(List<PolicyCompanyEntity> companies, List<PolicyAuthorizationEntity> policies) throws Exception {
        return Flowable.just(sortCompanies(companies, policies));
    }

    private Consumer<List<PolicyCompanyEntity>> onCompaniesLoaded() {
        return new Consumer<List<PolicyCompanyEntity>>() {
            @Override public void accept(List<PolicyCompanyEntity> companies) throws Exception {
                // A copy is stored so the full list survives later setData calls that pass
                // filtered lists.
                ChoosePolicyCompanyActivity.this.companies = new ArrayList<>(companies);
                refreshAdapter(companies);
            }
        };
    }

    private Consumer<Throwable> onSubmitError() {
        return new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
                // Shows the error message as a toast; the list stays as it was.
                ToastUtil.show(ChoosePolicyCompanyActivity.this, throwable.getMessage());
            }
        };
    }

    /**
     * 刷新adapter
     */
    private void refreshAdapter(List<PolicyCompanyEntity> companies) {
        // The layout manager and adapter are attached once. Every call, the first included, then
        // passes the list through setData.
        if (adapter == null) {
            adapter = new CommonAdapter<PolicyCompanyEntity>(this, R.layout.layout_item_company, companies) {
                @Override public void convert(WrapperViewHolder holder, PolicyCompanyEntity item) {
                    TextView tvName = (TextView) holder.findView(R.id.tvName);
                    ImageView ivSelected = (ImageView) holder.findView(R.id.ivSelected);
                    TextView tvAuthorized = (TextView) holder.findView(R.id.tvAuthorized);
                    TextView tvUnSupport = (TextView) holder.findView(R.id.tvUnSupport);

                    tvName.setText(item.getWebsiteName());

                    // Authorized is checked before offline, so a company that is both is shown as
                    // authorized. Only online, unauthorized rows can show the selected mark.
                    Context context = tvName.getContext();
                    //已经授权的
                    if (item.isAuthorized()) {
                        tvName.setTextColor(ContextCompat.getColor(context, R.color.C10));
                        tvAuthorized.setVisibility(View.VISIBLE);
                        tvUnSupport.setVisibility(View.GONE);
                        ivSelected.setVisibility(View.GONE);
                    } else if (!item.isOnline()) {
                        //不支持的
                        tvName.setTextColor(ContextCompat.getColor(context, R.color.C10));
                        tvAuthorized.setVisibility(View.GONE);
                        tvUnSupport.setVisibility(View.VISIBLE);
                        ivSelected.setVisibility(View.GONE);
                    } else {
                        //可以选择的
                        tvName.setTextColor(ContextCompat.getColor(context, R.color.C16));
                        tvAuthorized.setVisibility(View.GONE);
                        tvUnSupport.setVisibility(View.GONE);
                        ivSelected.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
                    }

                    // The listener is reattached on every bind so it refers to the row's current
                    // item.
                    holder.getItemView().setOnClickListener(v -> onItemSelected(item, ivSelected, v));
                }

                private void onItemSelected(PolicyCompanyEntity item, ImageView ivSelected, View view) {
                    // Authorized and offline companies ignore taps, matching the rows that hide
                    // the selection mark.
                    if (!item.isOnline() || item.isAuthorized()) {
                        return;
                    }

                    ivSelected.setVisibility(View.VISIBLE);
                    // Clears the flag only on the adapter's current data, which is the filtered
                    // subset while a search is active, before marking the tapped item.
                    for (PolicyCompanyEntity company : adapter.getData()) {
                        company.setSelected(false);
                    }

                    item.setSelected(true);
                    adapter.notifyDataSetChanged();
                    // Reuses the launching intent, so the chosen company replaces the extra the
                    // caller passed in, under the same key.
                    setResult(RESULT_OK, getIntent().putExtra("extra_select_policy_company", (Parcelable) item));
                    finish();
                }
            };

            rvCompanies.setLayoutManager(new LinearLayoutManager(this));
            rvCompanies.setAdapter(adapter);
        }
        adapter.setData(companies);
    }

    /**
     * 搜索公司
     */
    private void filterCompanies(String company) {
        if (companies == null) {
            return;
        }
        List<PolicyCompanyEntity> filterCompanies = new ArrayList<>();
        for (PolicyCompanyEntity entity : companies) {
            // Matching is a case-sensitive substring test on the website name: with the query
            // "Life", "Lifeline" matches but "lifeguard" does not.
            if (entity.getWebsiteName().contains(company)) {
                filterCompanies.add(entity);
            }
        }
        refreshAdapter(filterCompanies);
    }

    /**
     * 整理支持的政策公司和已绑定的政策公司
     *
     * @param companies 可授权政策列表
     * @param policies  已经绑定的政策列表
     */
    private List<PolicyCompanyEntity> sortCompanies(List<PolicyCompanyEntity> companies, List<PolicyAuthorizationEntity> policies) {
        // The company the caller preselected, possibly null. It is matched by website rather than
        // by object identity, since it arrives through the intent.
        PolicyCompanyEntity alreadySelectedItem = getIntent().getParcelableExtra("extra_select_policy_company");
        List<PolicyCompanyEntity> supported = new ArrayList<>();
        List<PolicyCompanyEntity> authorized = new ArrayList<>();
        List<PolicyCompanyEntity> unsupported = new ArrayList<>();

        for (PolicyCompanyEntity company : companies) {
            if (alreadySelectedItem != null && alreadySelectedItem.getWebsite().equals(company.getWebsite())) {
                company.setSelected(true);
            }
            // A policy counts for a company only when the website of its first insurance info
            // entry matches and its status is "success". Later entries are not checked.
            for (PolicyAuthorizationEntity policy : policies) {
                if (policy.getThirdPartyParameters() != null
                        && policy.getThirdPartyParameters().getInsuranceInfo() != null
                        && policy.getThirdPartyParameters().getInsuranceInfo().size() > 0
                        && ((PolicyInsuranceInfoEntity) policy.getThirdPartyParameters().getInsuranceInfo().get(0)).getWebsite().equals(company.getWebsite())) {
                    if ("success".equals(policy.getStatus())) {
                        company.setAuthorized(true);
                        // Several successful policies can match one company, so the contains check
                        // keeps that company in the authorized list only once.
                        if (!authorized.contains(company)) {
                            authorized.add(company);
                        }
                    }
                }
            }
            // A company whose authorized flag is still unset after the policy loop goes to
            // supported if online and to unsupported otherwise.
            if (!company.isAuthorized()) {
                if (company.isOnline()) {
                    supported.add(company);
                } else if (!company.isOnline()) {
                    unsupported.add(company);
                }

            }
        }

        // Final order is selectable first, then authorized, then unsupported, each group keeping
        // server order. Example: A online, B offline and C online with a successful matching
        // policy gives [A, C, B].
        List<PolicyCompanyEntity> sortedCompanies = new ArrayList<>();
        sortedCompanies.addAll(supported);
        sortedCompanies.addAll(authorized);
        sortedCompanies.addAll(unsupported);

        return sortedCompanies;
    }
}
