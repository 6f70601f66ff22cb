/*
 * Drives the credit card authorization form. The cardholder name is filled from the logged-in user
 * and locked, and the phone field is filled from the user as well. While the user types a card
 * number, numbers over 19 characters are cut back, and numbers of 13 to 19 characters are looked
 * up so a bank preview can be shown. The user may override the bank through
 * PublishCardBankListActivity; the chosen bank id is kept as the tag of tvBankName and sent with
 * the submission, and a successful submit finishes with RESULT_OK. A separate button fetches a JWT
 * first and only then opens a web page built from it.
 */
package com.solmero.android.borrow.ui.auth.subauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.BankcardRequest;
import com.solmero.android.borrow.service.SubAuthRequest;
import com.solmero.android.borrow.service.entity.CreditCardInfoEntity;
import com.solmero.android.borrow.util.BankUtils;
import com.solmero.android.borrow.util.JWTHelper;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.ocr.bankcard.BankCardDetectHelper;
import com.solmero.android.ocr.bankcard.BankCardDto;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;

/**
 * 信用卡授权页面
 */
public class CreditAuthActivity extends BaseActivity implements TextWatcher{

    /**
     * Tag for the Log.e calls in both error handlers.
     */
    private static final String TAG="CreditAuthActivity";

    @Res
    private MyEditText etCardOwner;
    @Res
    private MyEditText etCreditCardNumber;
    @Res
    private MyEditText etPhoneNumber;
    @Res
    private Button btnSubmit;
    @Res
    private TextView tvFAQ;
    @Res
    private ImageView ivScan;
    @Res
    private View llPreviewBankInfo;
    @Res
    private TextView tvBankName;
    @Res
    private ImageView ivBankLogo;
    @Res
    private TextView tvChange;
    @Res
    private TextView tvGoApplyCreditCard;

    @Override
    public int getLayoutId() {
        return R.layout.activity_credit_auth;
    }

    @Override
    public boolean isLoginRequired() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.creditCardAuth);
        etCardOwner.setText(UserStatus.getUser().getRealName());
        etCardOwner.setEnabled(false);
        setOnClickListeners(btnSubmit,tvFAQ,ivScan,tvChange,tvGoApplyCreditCard);
        etCreditCardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        etPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        // The card field gets its own watcher because it also drives the bank lookup; the
        // activity's watcher is attached only to the phone field.
        etCreditCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Calling setText here re-enters this watcher. For example, pasting 20 digits sets
                // the first 19, and the nested call then sees length 19 and runs a lookup. The
                // lengths here count the raw text, including any spaces; spaces are removed only
                // when the number is sent.
                if(s.length()>19){
                    etCreditCardNumber.setText(s.toString().substring(0,19));
                    etCreditCardNumber.setSelection(etCreditCardNumber.getText().length());
                }else if(s.length()>=13){
                    // Runs on each change in the 13 to 19 range, so typing a 19-digit number one
                    // digit at a time sends up to seven lookups.
                    lookupCardInfo(s.toString());
                }else{
                    llPreviewBankInfo.setVisibility(View.GONE);
                }
                updateSubmitState();
            }
        });
        etPhoneNumber.setText(UserStatus.getUser().getPhone());
        etPhoneNumber.addTextChangedListener(this);
        updateSubmitState();
        llPreviewBankInfo.setVisibility(View.GONE);
    }

    /**
     * Removes spaces before the lookup, so a number such as "6222 0000 0000 0" is queried as 13
     * digits.
     */
    private void lookupCardInfo(String cardNumber){
        request("queryCreditCardInfo",
                NetworkFactory.getRetrofit().create(SubAuthRequest.class).queryCreditCardInfo(cardNumber.replaceAll(" ","")),
                this::handleCardInfo,
                this::handleCardInfoError
        );
    }

    /**
     * On a null result the preview is hidden; otherwise it shows the bank name with its logo.
     */
    private void handleCardInfo(ContentWrapper<CreditCardInfoEntity> contentWrapper) throws Exception {
        CreditCardInfoEntity creditCardInfoEntity = contentWrapper.getContent();
        if(creditCardInfoEntity != null){
            llPreviewBankInfo.setVisibility(View.VISIBLE);
            // BankUtils.getBankStyle returns a raw Pair whose first element is cast to an Integer
            // drawable resource id.
            Pair pair=BankUtils.getBankStyle(creditCardInfoEntity.getBankName());
            ivBankLogo.setImageResource((Integer) pair.first);
            tvBankName.setText(creditCardInfoEntity.getBankName());
            // The empty tag drops any bank id chosen earlier, so a later submit sends a null bank
            // id for an auto-detected bank.
            tvBankName.setTag("");
        }else{
            llPreviewBankInfo.setVisibility(View.GONE);
        }
    }

    private void handleCardInfoError(Throwable throwable) throws Exception {
        llPreviewBankInfo.setVisibility(View.GONE);
        ToastUtil.show(this, throwable.getMessage());
        Log.e(TAG,throwable.getMessage(),throwable);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK == resultCode){
            // The request codes tell the scanner result apart from the bank picker result. Results
            // other than RESULT_OK are ignored.
            if(requestCode== bankScanRequestCode){
                BankCardDto bankCardDto=BankCardDetectHelper.getBankCardFromIntent(data);
                // setText fires the card watcher, so a scanned number is truncated or looked up
                // and the submit state is refreshed like typed input.
                etCreditCardNumber.setText(bankCardDto.getCardNumber());
                etCreditCardNumber.setSelection(etCreditCardNumber.getText().length());
            }else if(requestCode==changeBankRequestCode){
                // These extras are the ones PublishCardBankListActivity.finishWithResult puts into
                // its result intent.
                String bankName=data.getStringExtra("name");
                String bankId=data.getStringExtra("id");
                //根据银行名称
                ivBankLogo.setImageResource((Integer) BankUtils.getBankStyle(bankName).first);
                tvBankName.setText(bankName);
                tvBankName.setTag(bankId);

            }
        }
    }

    /**
     * Enabled only when the owner is non-empty, the raw card text is 13 to 19 characters and the
     * phone is exactly 11 characters. For example, a 16-digit card with an 11-digit phone enables
     * the button, while a 12-digit card or a 10-digit phone disables it.
     */
    private void updateSubmitState(){
        btnSubmit.setEnabled(!TextUtils.isEmpty(etCardOwner.getText())
                && !TextUtils.isEmpty(etCreditCardNumber.getText())
                && etCreditCardNumber.getText().length()>=13
                && etCreditCardNumber.getText().length()<=19
                && !TextUtils.isEmpty(etPhoneNumber.getText())
                && etPhoneNumber.getText().length()==11);
    }

    /**
     * The loading shown here is hidden by both handleAuthSuccess and handleAuthError. The
     * submission carries the card number with spaces removed, the phone, the loan application id
     * from Utils.instance and an optional bank id.
     */
    private void submitAuth(){
        showLoading(false);
        String cardNumber=etCreditCardNumber.getText().toString().replaceAll(" ","");
        // A missing or empty tag on tvBankName is sent as null, so only a bank picked through the
        // picker sends an id.
        request("doCreditAuth",
                NetworkFactory.getRetrofit()
                .create(BankcardRequest.class)
                .submitCreditAuth(cardNumber
                        ,etPhoneNumber.getText().toString()
                        , String.valueOf(Utils.instance.getLoanAppId())
                        ,tvBankName.getTag()==null||TextUtils.isEmpty(tvBankName.getTag().toString())?null:tvBankName.getTag().toString()
                ),
                this::handleAuthSuccess,
                this::handleAuthError
        );
    }

    private void handleAuthSuccess(ContentWrapper<?> contentWrapper) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, R.string.authorizationSuccess);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void handleAuthError(Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this,throwable.getMessage());
        Log.e(TAG,throwable.getMessage(),throwable);
    }

    /**
     * Written by the JWT success callback just before openCreditCardPage reads it, so it must be
     * assigned first.
     */
    private String creditCardJwt;

    private static final int bankScanRequestCode=0x1bb;
    private static final int changeBankRequestCode=0x1c2;

    /**
     * Dispatches on view id for the five views registered in initView.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id=v.getId();
        if(id==R.id.ivScan){
            //扫描银行卡
            BankCardDetectHelper.newInstance().start(this, bankScanRequestCode);
        }else if(id==R.id.btnSubmit){
            submitAuth();
        }else if(id==R.id.tvFAQ){
            //FAQ 链接
            WebControllerActivity.openPage(this ,Constant.FAQLink.applyProcess5Detail, "");
        }else if(id==R.id.tvChange){
            //选择银行
            startActivityForResult(PublishCardBankListActivity.createIntent(this,tvBankName.getText().toString(),true),changeBankRequestCode);

        }else if(id==R.id.tvGoApplyCreditCard){
            applyCreditCard();
        }
    }

    /**
     * 1. 获取JWTToken
     */
    private void applyCreditCard() {
        showLoading(false);
        // Both callbacks hide the loading shown above. Only a success sets the token and opens the
        // page; a failure shows a hint.
        JWTHelper.fetchJwtToken(new JWTHelper.JWTCallBack() {
            @Override
            public void onSuccess(String jwt) {
                hideLoading(true);
                creditCardJwt = jwt;
                openCreditCardPage();
            }

            @Override
            public void onFailure() {
                hideLoading(true);
                ToastUtil.show(CreditAuthActivity.this,R.string.fetchJwtFailHint);
            }
        });
    }

    /**
     * 获取JWt成功之后直接在webView中跳转
     */
    private void openCreditCardPage() {
        // Appends the stored token to the end of the page address as its jwt value.
        String url="https://www.cardpartner.example/mkt/promo/large/index.html?referredBy=m_bolrdmj04_ccd&utm_source=bolrdmj04&utm_medium=bdrs&utm_campaign=LR#/credit-card?jwt="+creditCardJwt;
        WebControllerActivity.openPage(this,url, "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Listens only to the phone field, re-checking the submit state on every edit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitState();
    }
}
