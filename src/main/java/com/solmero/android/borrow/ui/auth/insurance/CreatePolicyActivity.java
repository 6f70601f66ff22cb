/*
 * Collects the credentials for a new insurance policy authorization and submits them for the
 * current loan application. The company comes back from ChoosePolicyCompanyActivity and is kept as
 * the tag of etCompany, while the account and password are typed in. The submit button is enabled
 * only while all three fields hold text. Submitting first fetches the borrower's profile, then
 * posts one JSON body combining that profile with the form. On success it finishes with RESULT_OK
 * so the caller can reload.
 */
package com.solmero.android.borrow.ui.auth.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.AuthRequest;
import com.solmero.android.borrow.service.BorrowQueryRequest;
import com.solmero.android.borrow.service.entity.BorrowerInfoEntity;
import com.solmero.android.borrow.service.entity.PolicyCompanyEntity;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

public class CreatePolicyActivity extends BaseActivity implements TextWatcher {

    /**
     * Request code that ties the company chooser's result back to onActivityResult.
     */
    private static final int REQUEST_CODE_POLICY_COMPANY = 111;

    @Res
    private ImageView ivChooseCompany;
    @Res
    private MyEditText etCompany;
    @Res
    private MyEditText etAccount;
    @Res
    private MyEditText etPassword;
    @Res
    private CheckBox cbEye;
    @Res
    private Button btnSubmit;

    private AuthRequest authRequest;
    private BorrowQueryRequest borrowQueryRequest;

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_policy;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.policy_title);
        }

        ivChooseCompany.setOnClickListener(this);
        btnSubmit.setEnabled(false);
        btnSubmit.setOnClickListener(this);
        etCompany.addTextChangedListener(this);
        etAccount.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        // The listener is attached before setChecked, so when this call changes the checked state,
        // onEyeToggled runs and the password starts out shown as plain text.
        cbEye.setOnCheckedChangeListener((buttonView, isChecked) -> onEyeToggled(buttonView, isChecked));
        cbEye.setChecked(true);
    }

    private void onEyeToggled(CompoundButton eye, boolean isChecked) {
        // Checked shows the password as visible text; unchecked masks it.
        etPassword.setInputType(isChecked
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Changing the input type moves the cursor, so it is put back at the end of the current
        // text.
        etPassword.setSelection(etPassword.getText().length());
    }

    @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * The three fields share this watcher, so any edit rechecks all of them. Filling the company
     * field from the chooser also triggers it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(etCompany.getText().toString()) &&
                !TextUtils.isEmpty(etAccount.getText().toString()) &&
                !TextUtils.isEmpty(etPassword.getText().toString())) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivChooseCompany) {
            // The current selection is sent along so the chooser can pre-mark it; it is null
            // before the first choice.
            PolicyCompanyEntity company = (PolicyCompanyEntity) etCompany.getTag();
            startActivityForResult(new Intent(this, ChoosePolicyCompanyActivity.class)
                            .putExtra("extra_select_policy_company", (Parcelable) company),
                    REQUEST_CODE_POLICY_COMPANY);
        } else if (v == btnSubmit) {
            submit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_POLICY_COMPANY) {
                // Only an OK result carries a company. The name is shown to the user, and the
                // entity is kept as the tag so buildPolicyRequest can read the website from it.
                PolicyCompanyEntity entity = data.getParcelableExtra("extra_select_policy_company");
                etCompany.setText(entity.getWebsiteName());
                etCompany.setTag(entity);
            }
        }
    }

    /**
     * 1、获取借款人信息 2、提交授权信息
     */
    private void submit() {
        if (authRequest == null) {
            authRequest = NetworkFactory.getRetrofit().create(AuthRequest.class);
        }
        if (borrowQueryRequest == null) {
            borrowQueryRequest = NetworkFactory.getRetrofit().create(BorrowQueryRequest.class);
        }
        // The loading indicator shown here is hidden by both the success and the error consumer.
        showLoading(false);
        // The borrower profile is fetched first because its name, SSN and cellphone go into the
        // authorization body.
        addDisposable(ServiceCreator.createFlowable("borrowerInfo", borrowQueryRequest.getBorrowerInfo())
                .flatMap(contentWrapperToBonus())
                .flatMap(borrowerInfoEntity -> buildPolicyRequest(borrowerInfoEntity))
                .subscribe(onSubmitSuccess(), onSubmitError())
        );
    }

    /**
     * Emits the wrapper's content as it is. Flowable.just rejects null, so null content ends the
     * chain with an error.
     */
    private static Function<ContentWrapper<BorrowerInfoEntity>, Publisher<BorrowerInfoEntity>> contentWrapperToBonus() {
        return (ContentWrapper<BorrowerInfoEntity> ampWrapper) ->
                Flowable.just(ampWrapper.getContent());
    }


    private Publisher<EmptyEntity> buildPolicyRequest(BorrowerInfoEntity borrowerInfo) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", borrowerInfo.getName());
            jsonObject.put("ssn", borrowerInfo.getSsn());
            jsonObject.put("account", etAccount.getText().toString());
            jsonObject.put("password", etPassword.getText().toString());
            // website comes from the chosen entity, while websiteName is the text shown in
            // etCompany.
            PolicyCompanyEntity company = (PolicyCompanyEntity) etCompany.getTag();
            jsonObject.put("website", company.getWebsite());
            jsonObject.put("websiteName", etCompany.getText().toString());
            jsonObject.put("phone", borrowerInfo.getCellphone());
        } catch (Exception e) {
            // A failure while filling the object is only printed; the request is still built from
            // the keys put before it.
            e.printStackTrace();
        }

        RequestBody params = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        // Posted for the loan application id held by the shared Utils instance.
        return ServiceCreator.createFlowable("policyAuthorized", authRequest.policyAuthorized(Utils.instance.getLoanAppId(), params))
                .flatMap(contentWrapperToPolicyResult());
    }

    private static Function<ContentWrapper<EmptyEntity>, Publisher<EmptyEntity>> contentWrapperToPolicyResult() {
        return (ContentWrapper<EmptyEntity> ampWrapper) ->
                Flowable.just(ampWrapper.getContent());
    }

    private Consumer<EmptyEntity> onSubmitSuccess() {
        return new Consumer<EmptyEntity>() {
            @Override public void accept(EmptyEntity entity) throws Exception {
                hideLoading(true);
                // RESULT_OK tells the caller that a new authorization exists.
                setResult(RESULT_OK);
                finish();
            }
        };
    }

    private Consumer<Throwable> onSubmitError() {
        return new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
                hideLoading(true);
                ToastUtil.show(CreatePolicyActivity.this, throwable.getMessage());
            }
        };
    }
}
