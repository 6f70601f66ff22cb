/*
 * Runs the first step of salary flow authorization. The user picks a bank through
 * PublishCardBankListActivity in its supported-bank mode and types or scans a card number. The
 * next step asks the server for that bank's login type using the bank id stored as the tag of
 * tvBankName. A non-empty answer opens BankLoginTypeActivity with the bank id, the login type and
 * the card number with spaces removed. Completion comes back through onNewIntent, which reports
 * success and finishes with RESULT_OK.
 */
package com.solmero.android.borrow.ui.auth.subauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.service.SubAuthRequest;
import com.solmero.android.borrow.service.entity.BankLoginFormEntity;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.ocr.bankcard.BankCardDetectHelper;
import com.solmero.android.ocr.bankcard.BankCardDto;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;

/**
 * 工资流水授权页面
 */
public class SalaryAuthActivity extends BaseActivity {

    private static final String TAG="SalaryAuthActivity";
    @Res
    private View rlChoiceBank;
    @Res
    private MyEditText etCardOwner;
    @Res
    private MyEditText etBankCardNumber;
    @Res
    private ImageView ivScan;
    @Res
    private Button btnNextStep;
    @Res
    private TextView tvBankName;
    @Res
    private ImageView ivBankLogo;
    @Override
    public int getLayoutId() {
        return R.layout.activity_salary_auth;
    }

    @Override
    public boolean isLoginRequired() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.salaryFlowAuth);
        etCardOwner.setText(UserStatus.getUser().getRealName());
        etCardOwner.setEnabled(false);
        etCardOwner.setTextColor(ContextCompat.getColor(this,R.color.C10));
        // With the bank row not focusable, focus starts in the card number field.
        rlChoiceBank.setFocusable(false);
        etBankCardNumber.requestFocus();
        setOnClickListeners(rlChoiceBank,ivScan,btnNextStep);
        // Sets the button state at start, since tvBankName may be empty before a bank is chosen.
        updateNextButton();
        etBankCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ToastUtil.show(this, R.string.authorizationSuccess);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Unlike the credit form, card length is not checked here; any non-empty bank name, card
     * number and owner enable the button.
     */
    private void updateNextButton(){
        btnNextStep.setEnabled(!TextUtils.isEmpty(tvBankName.getText())
                && !TextUtils.isEmpty(etBankCardNumber.getText())
                && !TextUtils.isEmpty(etCardOwner.getText())
        );
    }
    private static final int bankCardResult=0x190;
    private static final int bankChangeRequestCode=0x195;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK == resultCode ){
            if(requestCode==bankCardResult) {
                BankCardDto bankCardDto = BankCardDetectHelper.getBankCardFromIntent(data);
                // setText fires the card watcher, which refreshes the button.
                etBankCardNumber.setText(bankCardDto.getCardNumber());
                etBankCardNumber.setSelection(etBankCardNumber.getText().length());
            }else if(requestCode==bankChangeRequestCode){
                String bankName=data.getStringExtra("name");
                tvBankName.setText(bankName);
                // The tag is stored as "" when no id comes back, so requestLoginType can call
                // toString on it.
                tvBankName.setTag(TextUtils.isEmpty(data.getStringExtra("id"))?"":data.getStringExtra("id"));
                // Uses the logo resource from the picker's result, or 0 when that extra is absent.
                ivBankLogo.setImageResource(data.getIntExtra("logo",0));
                updateNextButton();
            }
        }
    }

    private void requestLoginType(){
        showLoading(false);
        // Sends the bank id held in the tvBankName tag, which is set together with the name when a
        // bank is picked.
        request("requestBankLoginType",
                NetworkFactory.getRetrofit().create(SubAuthRequest.class)
                .requestBankLoginType(tvBankName.getTag().toString()),
                this::handleLoginType,
                this::handleLoginTypeError
        );
    }

    private void handleLoginType(ContentWrapper<BankLoginFormEntity> contentWrapper) throws Exception {
        hideLoading(true);
        BankLoginFormEntity bankLoginFormEntity = contentWrapper.getContent();
        // A null entity or an empty login type only hides the loading; no screen is opened.
        if(bankLoginFormEntity!=null && !TextUtils.isEmpty(bankLoginFormEntity.getLoginType())){
            startActivity(BankLoginTypeActivity.createIntent(this, tvBankName.getTag().toString(), bankLoginFormEntity.getLoginType(), etBankCardNumber.getText().toString().replaceAll(" ","")));
        }
    }

    private void handleLoginTypeError(Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this,throwable.getMessage());
        Log.e(TAG,throwable.getMessage(),throwable);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id=v.getId();
        if(id==R.id.ivScan){
            BankCardDetectHelper.newInstance().start(this, bankCardResult);
        }else if(id==R.id.rlChoiceBank){
            //选择银行
            startActivityForResult(PublishCardBankListActivity.createIntent(this,tvBankName.getText().toString(),false),bankChangeRequestCode);
        }else if(id==R.id.btnNextStep){
            requestLoginType();
        }
    }
}
