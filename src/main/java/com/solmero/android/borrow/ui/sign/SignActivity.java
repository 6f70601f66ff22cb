/*
 * Shows a loan's signing screen and enables the final sign request only after four prerequisites
 * are met: a bank card, completed personal info, a signed risk assurance plan and the ticked
 * agreement. initView builds the agreement text and the repayment popup, then loadAllData starts
 * four independent requests whose callbacks fill the views. updateConfirmButton reads the button's
 * state back from those views, so each callback that changes one of them calls it again. Child
 * screens for the card and personal info are opened for a result, and onActivityResult reloads
 * only the section that changed. An Otto event reloads the sign conditions.
 */
package com.solmero.android.borrow.ui.sign;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Constants;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.SignRequest;
import com.solmero.android.borrow.service.entity.BankcardEntity;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.ContractResultEntity;
import com.solmero.android.borrow.service.entity.PersonalEntity;
import com.solmero.android.borrow.service.entity.ProtocolBindEntity;
import com.solmero.android.borrow.service.entity.SignDetailEntity;
import com.solmero.android.borrow.ui.contract.ContractListActivity;
import com.solmero.android.borrow.ui.dialog.AlertDialog;
import com.solmero.android.borrow.ui.dialog.SignSuccessDialogFragment;
import com.solmero.android.borrow.ui.webview.WebViewActivity;
import com.solmero.android.borrow.util.BankUtils;
import com.solmero.android.borrow.util.JWTHelper;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.ToastUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 签章界面.
 */
public class SignActivity extends BaseActivity {

    private static final String TAG = "SignActivity";

    /**
     * Request codes let onActivityResult tell which child screen returned; 100 reloads personal
     * info and 105 reloads the bank card.
     */
    private static final int REQUEST_COMPLETE_PERSONAL_INFO_CODE = 100;

    private static final int REQUEST_BIND_CARD_CODE = 105;

    /**
     * Sent as the callbackPage parameter of the protocol page URL built in buildProtocolUrl.
     */
    private static final String URL_RISK_ASSURANCE_CALLBACK =
            "https://loans.example/risk_assurance_callback.html";

    @Res
    private TextView tvPersonalCompleted;

    @Res
    private View rlCompletePersonalInfo;

    @Res
    private ImageView ivAddCard;

    @Res
    private View llHasCard;

    @Res
    private ImageView ivBankLogo;

    @Res
    private TextView tvCardType;

    @Res
    private TextView tvTailNumber;

    @Res
    private TextView tvBorrowAmount;

    @Res
    private TextView tvDeadline;

    @Res
    private TextView tvRepayMonthly;

    @Res
    private CheckedTextView tvProtocol;

    @Res
    private Button btnConfirmSign;

    @Res
    private ImageView ivCheck;

    @Res
    private View rlNoCard;

    @Res
    private TextView tvChangeCard;

    @Res
    private ImageView ivRepayTip;

    @Res
    private ImageView ivProtocolArrow;

    @Res
    private TextView tvSignEnsurePlan;

    @Res
    private View rlSignEnsureProtocol;

    @Res
    private TextView tvDetails;

    /**
     * Built once in initRepaymentPopup and shown below ivRepayTip with offsets that move it above
     * the icon.
     */
    private PopupWindow repaymentPopup;

    private View popupView;

    private long applicationId;

    /**
     * Set only when a loaded profile has income source data, and passed to PersonalInfoActivity;
     * until then it stays null.
     */
    private PersonalEntity personalInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    public void initView(Bundle state) {
        setTitle(R.string.forSign);

        tvProtocol.setChecked(false);

        initRepaymentPopup();

        // Read once here and used by the condition, detail, personal info and sign requests.
        // buildProtocolUrl and openLoanNotification read the id again from Utils instead.
        applicationId = Utils.instance.getLoanAppId();

        // Placeholder texts are non-empty. updateConfirmButton requires the completed text and a
        // non-empty plan text (the plan is optional), and the error handlers clear these texts to
        // "" to block the button.
        tvPersonalCompleted.setText(R.string.noComplete);
        tvSignEnsurePlan.setText(R.string.noSign);

        setOnClickListeners(tvDetails, ivAddCard, tvChangeCard, btnConfirmSign, ivRepayTip, rlCompletePersonalInfo,
                rlSignEnsureProtocol);

        // Starts in the no-card state, so the first updateConfirmButton call below leaves the
        // button disabled until showBankCard receives a card.
        rlNoCard.setVisibility(View.VISIBLE);
        llHasCard.setVisibility(View.GONE);

        tvChangeCard.setVisibility(View.GONE);

        SpannableStringBuilder protocol =
                new SpannableStringBuilder(getString(R.string.signProtocol));

        // Makes the last six characters of the agreement text a purple link without underline that
        // opens the contract list with Constants' loan contracts.
        protocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SignActivity.this, ContractListActivity.class);
                intent.putParcelableArrayListExtra("ContractListActivity.contractList",
                        new ArrayList<>(Constants.INSTANCE.getLoanContracts()));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setUnderlineText(false);
                tp.setColor(Color.parseColor("#8D7CF7"));
            }
        }, protocol.toString().length() - 6, protocol.toString().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Makes characters 0 to 16 toggle the agreement check. setSpan throws if the resource text
        // is shorter than 16 characters. Every toggle swaps the checkbox image and re-evaluates
        // the button.
        protocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                tvProtocol.setChecked(!tvProtocol.isChecked());
                ivCheck.setImageResource(tvProtocol.isChecked() ? R.drawable.ic_checkbox_checked :
                        R.drawable.ic_checkbox);
                updateConfirmButton();
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setUnderlineText(false);
            }
        }, 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // ClickableSpan.onClick only fires when the TextView has a LinkMovementMethod.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setText(protocol);

        updateConfirmButton();

        loadAllData();
    }

    /**
     * 加载页面所有数据.
     */
    private void loadAllData() {
        // The four requests are started back to back and are not chained, so their callbacks can
        // arrive in any order. Each callback updates only its own views.
        loadSignDetail();
        loadBankCard();
        loadPersonalInfo();
        loadSignConditions();
    }

    /**
     * 更新按钮是否可点击的状态.
     */
    private void updateConfirmButton() {
        // Enabled only when a card is shown, personal info shows completed, the plan text is
        // non-empty and the agreement is checked. Every loader that changes one of these inputs
        // calls this again.
        btnConfirmSign.setEnabled(llHasCard.getVisibility() == View.VISIBLE &&
                getString(R.string.completed).contentEquals(tvPersonalCompleted.getText()) &&
                !TextUtils.isEmpty(tvSignEnsurePlan.getText()) && tvProtocol.isChecked());
    }

    /**
     * Otto delivers posted Intents here. Only the ACTION_LOAD_CONDITION action is handled, and it
     * refetches the sign conditions, for example after the protocol page has been used.
     */
    @Subscribe
    public void onSubscribe(Intent intent) {
        if ("ACTION_LOAD_CONDITION".equals(intent.getAction())) {
            loadSignConditions();
        }
    }

    /**
     * 加载签章条件.
     */
    private void loadSignConditions() {
        showLoading(false);

        // The "sign" argument selects the conditions for this screen. The response is handled in
        // onSignConditionsLoaded or onSignConditionsError.
        request("querySignedProtocol", NetworkFactory.getRetrofit().create(SignRequest.class).queryConditions
                (applicationId, "sign"), wrapper -> {
            onSignConditionsLoaded(wrapper);
        }, e -> {
            onSignConditionsError(e);
        });
    }

    private void onSignConditionsLoaded(ContentWrapper wrapper) throws Exception {
        hideLoading(false);

        // The plan counts as signed only if some condition has content RISK_ASSURANCE_PLAN,
        // compared case-insensitively, and is completed. Null content or an empty or null list
        // leaves it unsigned.
        boolean riskAssuranceSigned = false;
        if (wrapper.getContent() != null) {
            ProtocolBindEntity protocolBindEntity = (ProtocolBindEntity) wrapper.getContent();
            List<ProtocolBindEntity.ConditionEntity> conditionEntities =
                    protocolBindEntity.getConditions();

            if (conditionEntities != null && !conditionEntities.isEmpty()) {
                for (ProtocolBindEntity.ConditionEntity entity : conditionEntities) {
                    if ("RISK_ASSURANCE_PLAN".equalsIgnoreCase(entity.getConditionContent())
                            && entity.isCompleted()) {
                        riskAssuranceSigned = true;
                        break;
                    }
                }
            }
        }

        // Once signed, the row is made unclickable and its arrow hidden, so the confirmation
        // dialog cannot be opened again. Otherwise the row stays clickable and shows the unsigned
        // text.
        if (riskAssuranceSigned) {
            tvSignEnsurePlan.setText(getString(R.string.signed));
            tvSignEnsurePlan.setTextColor(ContextCompat.getColor(this, R.color.C11));
            ivProtocolArrow.setVisibility(View.INVISIBLE);
            rlSignEnsureProtocol.setClickable(false);
        } else {
            rlSignEnsureProtocol.setClickable(true);
            tvSignEnsurePlan.setText(R.string.noSign);
            tvSignEnsurePlan.setTextColor(ContextCompat.getColor(this, R.color.C8));
            ivProtocolArrow.setVisibility(View.VISIBLE);
        }

        updateConfirmButton();
    }

    private void onSignConditionsError(Throwable e) throws Exception {
        hideLoading(false);
        // On error the row is made unclickable and the plan text is cleared to "", which
        // updateConfirmButton treats as blocking.
        rlSignEnsureProtocol.setClickable(false);
        tvSignEnsurePlan.setText("");
        ivProtocolArrow.setVisibility(View.VISIBLE);

        Log.error(TAG, e.getMessage(), e);
        ToastUtil.show(this, e.getMessage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled child screen, leave the current
        // display unchanged.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_COMPLETE_PERSONAL_INFO_CODE) {
                loadPersonalInfo();
            } else if (requestCode == REQUEST_BIND_CARD_CODE) {
                loadBankCard();
            }
        }
    }

    private void loadBankCard() {
        showLoading(false);

        // BankUtils does the lookup and calls back with the card, which may be null, and a
        // fast-pay flag.
        BankUtils.loadBankCard(this, (bankCard, isFastPay) -> {
            showBankCard(bankCard, isFastPay);
        });
    }

    private void showBankCard(BankcardEntity card, boolean isFastPay) {
        hideLoading(false);

        // A null card keeps the no-card layout. The fast-pay flag is not used here.
        if (card == null) {
            return;
        }

        // Switching to the card layout makes llHasCard visible, which is the card condition that
        // updateConfirmButton checks.
        rlNoCard.setVisibility(View.GONE);
        llHasCard.setVisibility(View.VISIBLE);
        tvChangeCard.setVisibility(View.VISIBLE);

        // The raw Pair's first element is used as a drawable resource id for the bank logo.
        Pair bankStyle = BankUtils.getBankStyle(card.getBankName());
        ivBankLogo.setImageResource((Integer) bankStyle.first);

        String cardNumber = card.getBankCardNum();
        // Shows the first and last four digits: for "6222020200001234" the type text gets "6222"
        // and the tail text "1234". A null or shorter number throws inside the try; the exception
        // is logged and both texts keep their previous values.
        try {
            tvCardType.setText(getString(R.string.bankCardType, cardNumber.substring(0, 4)));
            tvTailNumber.setText(getString(R.string.tailNumber,
                    cardNumber.substring(cardNumber.length() - 4)));
        } catch (Exception e) {
            Log.error(TAG, "银行卡号码有问题", e);
        }

        // Runs even when the number could not be formatted, because the card layout is already
        // visible.
        updateConfirmButton();
    }

    /**
     * 加载签章信息.
     */
    private void loadSignDetail() {
        showLoading(false);

        request("loadLoanInfo", NetworkFactory.getRetrofit().create(SignRequest.class).querySignDetail
                (applicationId), wrapper -> {
            showSignDetail(wrapper);
        }, e -> {
            onSignDetailError(e);
        });
    }

    /**
     * 显示贷款信息.
     */
    private void showSignDetail(ContentWrapper wrapper) throws Exception {
        hideLoading(false);

        // A null detail returns early and leaves the amount, term and monthly fields as the layout
        // set them.
        SignDetailEntity detailEntity = (SignDetailEntity) wrapper.getContent();
        if (detailEntity == null) {
            return;
        }

        tvDeadline.setText(String.valueOf(detailEntity.getMaturity()));
        tvBorrowAmount.setText(StringFormatter.formatMoney(detailEntity.getApprovalAmount()));

        List<SignDetailEntity.PaymentEntity> paymentEntities =
                detailEntity.getPaymentPlans();

        // Only the first payment plan entry is shown. Its total is inserted with String.valueOf,
        // so 1234.5 becomes "1234.5" without money formatting, and the resulting string is parsed
        // as HTML.
        if (paymentEntities != null && paymentEntities.size() > 0) {
            SignDetailEntity.PaymentEntity paymentEntity = paymentEntities.get(0);
            double monthly = paymentEntity.getTotalAmount();

            tvRepayMonthly.setText(Html.fromHtml(getString(R.string.repaymentMonthly,
                    String.valueOf(monthly))));
        }
    }

    /**
     * A failure here only informs the user. It changes none of the inputs that updateConfirmButton
     * checks.
     */
    private void onSignDetailError(Throwable e) throws Exception {
        hideLoading(false);

        ToastUtil.show(this, e.getMessage());
        Log.error(TAG, e.getMessage(), e);
    }

    /**
     * 加载个人信息.
     */
    private void loadPersonalInfo() {
        showLoading(false);

        request("queryPersonalInfo", NetworkFactory.getRetrofit().create(SignRequest.class).queryPersonalInfo
                (applicationId, "ULOAN_SIGN"), wrapper -> {
            showPersonalInfo(wrapper);
        }, e -> {
            onPersonalInfoError(e);
        });
    }

    private void showPersonalInfo(ContentWrapper wrapper) throws Exception {
        hideLoading(false);

        boolean hasFinishedPersonalInfo = false;

        // Personal info counts as completed only when the entity, its ULOAN_SIGN info and that
        // info's income source are all non-null.
        PersonalEntity personalEntity = (PersonalEntity) wrapper.getContent();
        if (personalEntity != null && personalEntity.getULOAN_SIGN_info() != null &&
                personalEntity.getULOAN_SIGN_info().getFinance_incomeSource() != null) {
            hasFinishedPersonalInfo = true;
            this.personalInfo = personalEntity;
        }

        if (hasFinishedPersonalInfo) {
            tvPersonalCompleted.setText(getString(R.string.completed));
            tvPersonalCompleted.setTextColor(ContextCompat.getColor(this, R.color.C11));
        } else {
            tvPersonalCompleted.setText(R.string.noComplete);
            tvPersonalCompleted.setTextColor(ContextCompat.getColor(this, R.color.C8));
        }

        updateConfirmButton();
    }

    private void onPersonalInfoError(Throwable e) throws Exception {
        hideLoading(false);

        // Clearing the text to "" makes it differ from the completed string, so the button cannot
        // be enabled from this input.
        tvPersonalCompleted.setText("");

        ToastUtil.show(this, e.getMessage());
        Log.error(TAG, e.getMessage(), e);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the view id picks the action.
        super.onClick(v);

        int id = v.getId();

        if (id == R.id.tvDetails) {
            openLoanNotification();
        } else if (id == R.id.ivAddCard) {
            // Adding a card passes false and changing a card passes true. Both use the same
            // request code, so either result reloads the card.
            Intent intent = BindCardActivity.createIntent(this, false);
            startActivityForResult(intent, REQUEST_BIND_CARD_CODE);
        } else if (id == R.id.tvChangeCard) {
            Intent intent = BindCardActivity.createIntent(this, true);
            startActivityForResult(intent, REQUEST_BIND_CARD_CODE);
        } else if (id == R.id.btnConfirmSign) {
            submitSign();
        } else if (id == R.id.rlCompletePersonalInfo) {
            // personalInfo may still be null here if no completed profile has been loaded.
            Intent intent = PersonalInfoActivity.createIntent(this, personalInfo);
            startActivityForResult(intent, REQUEST_COMPLETE_PERSONAL_INFO_CODE);
        } else if (id == R.id.rlSignEnsureProtocol) {
            // The user must confirm the description dialog first; confirming runs
            // verifyAndOpenSign.
            String descContent = getString(R.string.signEnsurePlanDesc);
            AlertDialog.newInstance(getString(R.string.pleaseConfirm), descContent,
                    getString(R.string.confirmAndSign)).
                    setOnConfirmListener(this::verifyAndOpenSign).
                    show(getSupportFragmentManager(), "alert");
        } else if (id == R.id.ivRepayTip) {
            // The x offset shifts the popup left by the doubleDivider dimension. The y offset
            // moves it up by the icon's height, the popup's pre-measured height and the D4
            // dimension, so it appears above the icon.
            repaymentPopup.showAsDropDown(ivRepayTip,
                    -(int) getResources().getDimension(R.dimen.doubleDivider),
                    -ivRepayTip.getMeasuredHeight() - popupView.getMeasuredHeight()
                            - (int) getResources().getDimension(R.dimen.D4));
        }
    }

    /**
     * Builds the relative path and query for the protocol page from the user token, the current
     * loan id, the borrower id and the callback page. openSignProtocol prefixes it with the
     * SIGN_HOST string.
     */
    private String buildProtocolUrl() {
        StringBuilder builder = new StringBuilder("dr/index.html?");
        String authToken = UserStatus.getToken();
        long loanApplicationId = Utils.instance.getLoanAppId();
        builder.append("token=").append(authToken).append("&");
        builder.append("applicationId=").append(loanApplicationId).append("&");
        builder.append("borrowerId=").append(UserStatus.getUser().getAid()).append("&");
        builder.append("callbackPage=").append(URL_RISK_ASSURANCE_CALLBACK);

        return builder.toString();
    }

    /**
     * 打开签署协议页面.
     */
    private void openSignProtocol() {
        WebViewActivity.launch(this, getString(R.string.SIGN_HOST) + buildProtocolUrl(),
                getString(R.string.zhonghe), "");
    }

    /**
     * 验证Token，验证成功之后打开协议.
     */
    private void verifyAndOpenSign() {
        showLoading(false);
        // The protocol page opens only after the JWT fetch succeeds. On failure a hint toast is
        // shown instead.
        JWTHelper.fetchJwtToken(new JWTHelper.JWTCallBack() {
            @Override
            public void onSuccess(String jwtToken) {
                hideLoading(true);
                openSignProtocol();
            }

            @Override
            public void onFailure() {
                hideLoading(true);
                ToastUtil.show(SignActivity.this, R.string.fetchJwtFailHint);
            }
        });
    }

    /**
     * 初始化还款方式popup.
     */
    private void initRepaymentPopup() {
        repaymentPopup = new PopupWindow(this);
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_bank_repayment, null);
        // Measured up front with UNSPECIFIED specs so that popupView's measured height is
        // available for the offset in onClick before the popup is first shown.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        repaymentPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        repaymentPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        repaymentPopup.setContentView(popupView);
        // A background drawable together with focusable and outside-touchable lets touches outside
        // the popup dismiss it.
        repaymentPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent));
        repaymentPopup.setFocusable(true);
        repaymentPopup.setOutsideTouchable(true);
    }

    /**
     * 签章提交.
     */
    private void submitSign() {
        showLoading(false);
        request("doSign", NetworkFactory.getRetrofit().create(SignRequest.class).doSign(applicationId), wrapper -> {
            onSignResult(wrapper);
        }, e -> {
            onSignError(e);
        });
    }

    private void onSignResult(ContentWrapper wrapper) throws Exception {
        hideLoading(true);

        // The success dialog appears only when the server returns a true result. A false result or
        // null content leaves the screen as it is.
        if (wrapper.getContent() != null) {
            BooleanEntity booleanEntity = (BooleanEntity) wrapper.getContent();
            if (booleanEntity.isResult()) {
                SignSuccessDialogFragment dialog = new SignSuccessDialogFragment();
                dialog.show(getSupportFragmentManager(), "signSuccessDialogFragment");
            }
        }
    }

    private void onSignError(Throwable e) throws Exception {
        hideLoading(true);

        ToastUtil.show(this, e.getMessage());
        Log.error(TAG, e.getMessage(), e);
    }

    /**
     * 打开贷款通知书.
     */
    private void openLoanNotification() {
        showLoading(true);

        // Uses the retrofit instance from the base class rather than NetworkFactory, and reads the
        // loan id again from Utils.
        request("goCheckLoanNotificationDetail", retrofit.create(SignRequest.class)
                .reviewContractDetail("LOAN_NOTIFICATION", Utils.instance.getLoanAppId()), wrapper -> {
            onLoanNotificationLoaded(wrapper);
        }, e -> {
            onLoanNotificationError(e);
        });
    }

    private void onLoanNotificationLoaded(ContentWrapper wrapper) throws Exception {
        hideLoading(false);

        // The returned result is used as the page URL, and the web view is launched only when it
        // is non-empty.
        if (!TextUtils.isEmpty(((ContractResultEntity) wrapper.getContent()).getResult())) {
            WebViewActivity.launch(SignActivity.this,
                    ((ContractResultEntity) wrapper.getContent()).getResult(),
                    getString(R.string.loan_notification), "");
        }
    }

    private void onLoanNotificationError(Throwable e) throws Exception {
        hideLoading(false);

        ToastUtil.show(this, e.getMessage());
    }
}
