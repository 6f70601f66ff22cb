/*
 * Collects a reserved phone number and a card number to bind a bank card for the current user,
 * whose real name fills the locked owner field. The card number can come from a launch extra,
 * typing, or an OCR scan returned under request code 300. Each edit re-checks whether the confirm
 * button may be enabled. Confirming posts a JSON bind request. A non-empty response also triggers
 * a fire-and-forget fast-card bind, then either opens the protocol screen for an auto-deduct entry
 * that needs confirmation (request code 400) or finishes with RESULT_OK. A confirmed protocol
 * likewise finishes with RESULT_OK.
 */
package com.solmero.android.borrow.ui.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.service.BankcardRequest;
import com.solmero.android.borrow.service.entity.BindCardEntity;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ApiInterceptor;
import com.solmero.android.ocr.bankcard.BankCardDetectHelper;
import com.solmero.android.ocr.bankcard.BankCardDto;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindCardActivity extends BaseActivity implements TextWatcher {

    private static final String TAG = "BindCardActivity";

    @Res
    private ImageView ivScan;
    @Res
    private TextView tvSupportBank;
    @Res
    private TextView tvFAQ;

    @Res
    private MyEditText etCardOwner;
    @Res
    private MyEditText etCardsPhoneNumber;
    @Res
    private MyEditText etBankCardNumber;
    @Res
    private Button btnConfirmBind;

    /**
     * The empty card number counts as "no prefill" in initView.
     */
    public static Intent createIntent(Context context, boolean isChangeCard) {
        return createIntent(context, isChangeCard, "");
    }

    public static Intent createIntent(Context context, boolean isChangeCard, String cardNum) {
        Intent intent = new Intent(context, BindCardActivity.class);
        intent.putExtra("PARAMS_IS_CHANGE_CARD", isChangeCard);
        intent.putExtra("PARAMS_CARD_NUM", cardNum);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_card;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.bindBankCard);
        String cardNum = getIntent().getStringExtra("PARAMS_CARD_NUM");
        // The card number is set before the text watchers are attached, so this does not refresh
        // the button; the call at the end of initView covers it.
        if (!TextUtils.isEmpty(cardNum)) {
            etBankCardNumber.setText(cardNum);
        }
        etCardOwner.setText(UserStatus.getUser().getRealName());
        etCardOwner.setEnabled(false);
        etCardOwner.setTextColor(ContextCompat.getColor(this, R.color.C10));

        etCardsPhoneNumber.requestFocus();

        etCardsPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        etBankCardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

        etCardsPhoneNumber.addTextChangedListener(this);
        etBankCardNumber.addTextChangedListener(this);
        boolean isChangeCard = getIntent().getBooleanExtra("PARAMS_IS_CHANGE_CARD", false);
        // A first bind prefills the account phone and moves focus to the card field; a card change
        // leaves the phone empty and focused for new entry. Because the watcher is already
        // attached, this setText refreshes the button.
        if (!isChangeCard) {
            etCardsPhoneNumber.setText(UserStatus.getUser().getPhone());
            etBankCardNumber.requestFocus();
        }

        setOnClickListeners(btnConfirmBind, tvFAQ, tvSupportBank, ivScan);

        updateConfirmButton();
    }

    /**
     * The phone length check counts characters, not digits: an 11-character entry passes, while 10
     * or 12 do not. The owner check can only fail if the user has no real name, since the field is
     * disabled.
     */
    private void updateConfirmButton() {
        btnConfirmBind.setEnabled(!TextUtils.isEmpty(etCardOwner.getText())
                && !TextUtils.isEmpty(etCardsPhoneNumber.getText())
                && etCardsPhoneNumber.getText().length() == 11
                && !TextUtils.isEmpty(etBankCardNumber.getText()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. After a cancelled protocol screen the user
        // stays on this form and can confirm again.
        if (Activity.RESULT_OK == resultCode) {
            // 300: bank card scan, 400: auto-deduct protocol confirmation
            if (requestCode == 300) {
                BankCardDto dto = BankCardDetectHelper.getBankCardFromIntent(data);
                // The scanner's number may contain spaces, and they are removed before filling the
                // field. The cursor is then placed at the end, and the watcher refreshes the
                // button.
                etBankCardNumber.setText(dto.getCardNumber().replaceAll(" ", ""));
                etBankCardNumber.setSelection(etBankCardNumber.getText().length());
                return;
            }
            if (requestCode == 400) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * The body asks for two binding types at once, and each typed value is sent exactly as
     * entered, without trimming. The network call runs on the io scheduler and its callbacks on
     * the main thread, so the callbacks can touch views.
     */
    private void requestBindCard() {
        showLoading(false);
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        ja.put("AUTO_DEDUCT");
        ja.put("EXT_SAVINGS");
        try {
            jo.put("bankAccountNumber", etBankCardNumber.getText().toString());
            jo.put("reservedPhone", etCardsPhoneNumber.getText().toString());
            jo.put("types", ja);
        } catch (JSONException e) {
            //ignore
        }
        NetworkFactory.getRetrofit().create(BankcardRequest.class).bindCard(
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                        jo.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(ApiInterceptor.create("bindCard"))
                .subscribe((Consumer<ContentWrapper>) wrapper ->
                                onBindCardLoaded(wrapper),
                        throwable -> onBindCardError(throwable)
                );
    }

    /**
     * An empty or null list only hides the loading indicator and keeps the form open. Otherwise
     * the fast-card bind starts before the entries are checked. Only the first auto-deduct entry
     * needing confirmation opens the protocol screen, with the current card and phone passed
     * along, and its result is handled under request code 400.
     */
    private void onBindCardLoaded(ContentWrapper wrapper) throws Exception {
        hideLoading(true);
        List<BindCardEntity> bindCardEntities = (List<BindCardEntity>) wrapper.getContent();
        if (bindCardEntities == null || bindCardEntities.isEmpty()) {
            return;
        }

        requestBindFastCard();

        boolean hasFreeze = false;
        for (BindCardEntity bindCardEntity : bindCardEntities) {
            if (bindCardEntity.isNeedConfirm() && "AUTO_DEDUCT".equals(bindCardEntity.getType())) {
                hasFreeze = true;
                startActivityForResult(
                        ProtocolBindCardActivity.createIntent(BindCardActivity.this, bindCardEntity,
                                etBankCardNumber.getText().toString(), etCardsPhoneNumber.getText().toString()),
                        400);
                break;
            }
        }

        if (!hasFreeze) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }


    private void onBindCardError(Throwable throwable) throws Exception {
        hideLoading(true);
        Log.e(TAG, throwable.getMessage(), throwable);
        ToastUtil.show(this, throwable.getMessage());
    }

    /**
     * Its success is discarded and its errors are only logged, so it never changes what the user
     * sees or blocks the main bind flow.
     */
    private void requestBindFastCard() {
        request("bindFastCard",
                NetworkFactory.getRetrofit().create(BankcardRequest.class)
                        .bindFastCard(etBankCardNumber.getText().toString(),
                                etCardsPhoneNumber.getText().toString()),
                wrapper -> onBindFastCardLoaded(wrapper),
                throwable -> onBindFastCardError(throwable)
        );
    }

    private static void onBindFastCardLoaded(ContentWrapper wrapper) throws Exception {
        wrapper.getContent();
    }

    private static void onBindFastCardError(Throwable throwable) throws Exception {
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnConfirmBind) {
            requestBindCard();
        } else if (id == R.id.tvSupportBank) {
            startActivity(new Intent(BindCardActivity.this, SupportBankListActivity.class));
        } else if (id == R.id.tvFAQ) {
            WebControllerActivity.openPage(this, Constant.FAQLink.verifyAndSign4Detail, "");
        } else if (id == R.id.ivScan) {
            // Request code 300 must match the scan branch in onActivityResult.
            BankCardDetectHelper.newInstance().start(this, 300);
        }
    }


    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * Both the phone and card fields report here, so any edit to either re-evaluates the confirm
     * button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateConfirmButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Ignore
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //Ignore
    }
}
