/*
 * Loads an input form defined by the server for the user's city, shows it in a DynamicFormFragment
 * and submits the filled values. On start the borrower info gives a city name. That name is
 * matched against the subclass's city list to get a fullcode, unless the city picker already
 * returned one. The subclass then loads the form for that fullcode. The loaded FormEntity is kept
 * so that its website, sort and type go out with the field values on submit. A popup under the
 * location row tells the user when no city or fullcode can be found.
 */
package com.solmero.android.borrow.ui.auth;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.AuthRequest;
import com.solmero.android.borrow.service.BorrowQueryRequest;
import com.solmero.android.borrow.service.entity.BorrowerInfoEntity;
import com.solmero.android.borrow.service.entity.CityEntity;
import com.solmero.android.borrow.service.entity.FieldEntity;
import com.solmero.android.borrow.service.entity.FormEntity;
import com.solmero.android.borrow.util.DynamicFormFragment;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;

public abstract class BaseFundActivity extends BaseActivity {

    /**
     * 地点选择
     */
    @Res
    protected View llLocation;
    /**
     * 城市选择
     */
    @Res
    private TextView tvCity;

    @Res
    private Button btnSubmit;

    /**
     * 暂不支持该城市的提示弹窗
     */
    private PopupWindow unsupportCityPopup;

    private BorrowQueryRequest borrowQueryRequest;

    private AuthRequest authRequest;
    /**
     * 根据不同的城市动态填充UI
     */
    private DynamicFormFragment formFragment;

    /**
     * 当前市所属站点
     * 提交表单时需要给服务器提交
     */
    private FormEntity formEntity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_fund;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Stays disabled until onFieldTextChanged finds every form field non-empty.
        btnSubmit.setEnabled(false);

        btnSubmit.setOnClickListener(this);

        // 默认的地点文字
        tvCity.setText(R.string.provident_fund_default_city);

        // 获取定位，根据定位城市拿表单
        showLoading(false);
        // Any failure in either step ends in onFormLoadError, which hides the loading view and
        // toasts the message. That covers no city in the borrower info, no fullcode match, or a
        // network error.
        addDisposable(locateCurrentCity()
                .flatMap(city -> fetchFormForCity(city))
                .subscribe(f -> onFormLoaded(f), t -> onFormLoadError(t)));
    }

    /**
     * 格式化城市选择并获取表单
     *
     * @param city 定位成功后获得的城市名称
     */
    private Publisher<FormEntity> fetchFormForCity(String city) throws Exception {
        return fetchFormByCity(city, null);
    }

    private void onFormLoaded(FormEntity form) throws Exception {
        hideLoading(true);
        showDynamicForm(form);
    }

    private void onFormLoadError(Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view == llLocation) {
        } else if (view == btnSubmit) {
            // 收集数据
            HashMap<String, String> params = new HashMap<>();
            // formEntity is non-null here because the button can only be enabled after
            // showDynamicForm has stored it.
            params.put("website", formEntity.getWebsite());
            params.put("sort", formEntity.getSort());
            params.put("type", formEntity.getType());
            // 获取loanAppId
            params.put("loanId", String.valueOf(Utils.instance.getLoanAppId()));
            // 如果是公积金，这里需要带上城市
            if (this instanceof ProvidentFundActivity) {
                // The label holds whatever fetchFormByCity last set, either the located name or
                // the one picked by the user.
                params.put("city", tvCity.getText().toString());
            }
            List<FieldEntity> fields = formFragment.getFields();
            // Field values are put after the fixed keys, so a field whose parameter code is
            // "website", "sort", "type", "loanId" or "city" replaces that value in the map.
            for (FieldEntity field : fields) {
                params.put(field.getParameterCode(), field.getParameterValue());
            }

            showLoading(false);
            addDisposable(submitForm(params)
                    .subscribe(empty -> onCommitSuccess(empty), t -> onCommitError(t)));
        }
    }

    private void onCommitSuccess(EmptyEntity empty) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, R.string.provident_fund_commit_success);
        // RESULT_OK tells the calling screen that the submission went through.
        setResult(RESULT_OK);
        finish();
    }

    private void onCommitError(Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
    }

    /**
     * 用户手动选择城市
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 111 is the city picker's request code. The picker returns both the name and the
            // fullcode, so fetchFormByCity skips the city-list lookup. Any tip still showing from
            // a failed location is hidden first.
            if (requestCode == 111) {
                toggleUnsupportTips(false);
                showLoading(false);
                addDisposable(fetchFormByCity(data.getStringExtra("extra_select_city")
                        , data.getStringExtra("extra_select_city_fullcode"))
                        .subscribe(f -> onCityFormLoaded(f), t -> onCityFormError(t)));
            }
        }
    }

    private void onCityFormLoaded(FormEntity formEntity) throws Exception {
        // 根据城市拿表单
        hideLoading(true);
        showDynamicForm(formEntity);
    }

    private void onCityFormError(Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
    }

    /**
     * 根据借款人信息获取当前所在城市
     */
    private Flowable<String> locateCurrentCity() {
        if (borrowQueryRequest == null)
            borrowQueryRequest = NetworkFactory.getRetrofit().create(BorrowQueryRequest.class);
        if (authRequest == null) authRequest = NetworkFactory.getRetrofit().create(AuthRequest.class);
        // The borrower info request is turned into a bare city name, or into an error, by
        // resolveLocatedCity.
        return ServiceCreator.createFlowable("requestCurrentLocation"
                , borrowQueryRequest.getBorrowerInfo())
                .flatMap(c -> resolveLocatedCity(c));
    }

    private Publisher<String> resolveLocatedCity(ContentWrapper<BorrowerInfoEntity> content)
            throws Exception {
        if (content.getContent() != null && content.getContent().getCity() != null) {
            return Flowable.just(content.getContent().getCity());
        } else {
            // The tip is shown under the location row, and the error then reaches onFormLoadError
            // for the toast.
            toggleUnsupportTips(true);
            return Flowable.error(new Throwable(getString(R.string.provident_fund_toast_cannot_find_city)));
        }
    }

    private Flowable<FormEntity> fetchFormByCity(final String city, final String fullcode) {
        // The label changes before any request finishes, so it shows the requested city even if
        // the lookup or form load then fails.
        tvCity.setText(city);
        Flowable<String> fullcodeFlowable;
        // The located-city path passes null, so it always goes through the city list. The picker
        // path passes a fullcode and goes straight to fetchForm.
        if (TextUtils.isEmpty(fullcode)) {
            fullcodeFlowable = fetchCities()
                    .flatMap(citygroups -> findCityFullcode(city, citygroups));
        } else {
            fullcodeFlowable = Flowable.just(fullcode);
        }
        return fullcodeFlowable.flatMap(f -> fetchForm(f));
    }

    private Publisher<String> findCityFullcode(String city, List<CityEntity> citygroups)
            throws Exception {
        // The list has two levels, groups each holding sub-cities; the first sub-city whose name
        // matches wins.
        for (CityEntity citGroup : citygroups) {
            List<CityEntity> cities = citGroup.getSub();
            for (CityEntity c : cities) {
                // Every "市" character is removed from both sides before comparing, so a located
                // "杭州市" matches a list entry "杭州".
                if (city.replace("市", "").equals(c.getName().replace("市", ""))) {
                    return Flowable.just(c.getFullcode());
                }
            }
        }
        toggleUnsupportTips(true);
        return Flowable.error(new Throwable(getString(R.string.provident_fund_toast_fetch_city_fullcode_failed)));
    }

    /**
     * 根据来自服务器的表单定义动态展示用户输入控件集合
     */
    private void showDynamicForm(FormEntity formEntity) {
        // The fragment is added once. Later forms, for example after picking another city, only
        // swap its fields through setFields. commitAllowingStateLoss lets the commit run from an
        // async callback after the state may already be saved.
        if (formFragment == null) {
            formFragment = DynamicFormFragment.newInstance(formEntity.getFields());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dynamicContent, formFragment, DynamicFormFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            // 更新数据
            formFragment.setFields(formEntity.getFields());
        }
        this.formEntity = formEntity;

        // 捕获输入状态变化
        formFragment.setTextChangeListener((groupIndex, s) -> onFieldTextChanged(groupIndex, s));
    }

    private void onFieldTextChanged(int groupIndex, Editable s) {
        // If the edited text is empty, at least one field is empty, so the full scan is skipped.
        if (TextUtils.isEmpty(s.toString())) {
            btnSubmit.setEnabled(false);
            return;
        }
        boolean enabled = true;
        List<FieldEntity> fields = formFragment.getFields();
        for (FieldEntity field : fields) {
            // True only when every field has a value; an empty field list leaves the button
            // enabled.
            enabled &= !TextUtils.isEmpty(field.getParameterValue());
        }
        btnSubmit.setEnabled(enabled);
    }


    private void toggleUnsupportTips(boolean show) {
        if (unsupportCityPopup == null) {
            unsupportCityPopup = new PopupWindow(this);
            View popupContentView = LayoutInflater.from(this)
                    .inflate(R.layout.popup_unsupport_city_tips, null);
            unsupportCityPopup.setContentView(popupContentView);
            unsupportCityPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this
                    , android.R.color.transparent)));
            TextView tvTips = (TextView) popupContentView.findViewById(R.id.tvTips);
            tvTips.setText(getUnsupportTips());
        }
        if (show) {
            // Anchored below llLocation and aligned to its start edge, with no offset.
            PopupWindowCompat.showAsDropDown(unsupportCityPopup, llLocation
                    , 0, 0, Gravity.START);
        } else {
            unsupportCityPopup.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if (unsupportCityPopup != null) {
            unsupportCityPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 提交表单数据到公积金或社保提供方
     */
    protected abstract Flowable<EmptyEntity> submitForm(Map<String, String> params);

    /**
     * Receives the fullcode either from the picker or from findCityFullcode.
     */
    protected abstract Flowable<FormEntity> fetchForm(String fullcode);

    /**
     * Each returned entity is a group whose getSub list holds the cities that findCityFullcode
     * searches.
     */
    protected abstract Flowable<List<CityEntity>> fetchCities();

    /**
     * Called once, when the popup is first built, so later changes to the text are not shown.
     */
    protected abstract String getUnsupportTips();
}
