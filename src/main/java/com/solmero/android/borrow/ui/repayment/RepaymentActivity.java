/*
 * Lets a borrower repay the current bill or pay off the loan early. It loads the amount owed, the
 * fast-pay bank card and the available coupons, then checks the typed amount against the unpaid
 * total and the selected coupon before a pre-repay request is sent. A pre-repay reply with status
 * OK opens the deposit web page; any other reply opens an SMS code dialog, and the code is sent
 * with confirmRepay. Once either path succeeds, a timer polls the transaction status while a
 * progress dialog runs. When the dialog finishes, onVerifyFinished reads the last status and opens
 * the result screen, or first reloads the amounts. transactionId, transStatus, pollCount,
 * payAmount and coupon carry state between these asynchronous steps.
 */
package com.solmero.android.borrow.ui.repayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.BankcardRequest;
import com.solmero.android.borrow.service.CouponListRequest;
import com.solmero.android.borrow.service.RepaymentRequest;
import com.solmero.android.borrow.service.entity.CouponListEntity;
import com.solmero.android.borrow.service.entity.PaymentEntity;
import com.solmero.android.borrow.service.entity.PaymentSummaryEntity;
import com.solmero.android.borrow.service.entity.PreRepayEntity;
import com.solmero.android.borrow.service.entity.PrepaymentEntity;
import com.solmero.android.borrow.service.entity.RepayFastCardEntity;
import com.solmero.android.borrow.service.entity.TransStatusEntity;
import com.solmero.android.borrow.ui.coupon.CouponListPopupActivity;
import com.solmero.android.borrow.ui.coupon.CouponsHelper;
import com.solmero.android.borrow.ui.deposit.DepositConstants;
import com.solmero.android.borrow.ui.deposit.DepositWebActivity;
import com.solmero.android.borrow.ui.dialog.SmsCodeDialog;
import com.solmero.android.borrow.ui.dialog.VerifyProgressDialog;
import com.solmero.android.borrow.ui.main.MainActivity;
import com.solmero.android.borrow.util.BankUtils;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.borrow.util.UserInfoUtils;
import com.solmero.android.borrow.widget.TextTipsHelper;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RepaymentActivity extends BaseActivity {

    private static final String logTag = RepaymentActivity.class.getSimpleName();
    /**
     * Read once from the launching intent. True selects the early pay-off flow: the server fixes
     * the amount, the field is disabled and the request type is EARLY_PAY_OFF. False selects the
     * current-bill flow.
     */
    private boolean prePayment;

    @Res
    private TextView tvRepaymentTip;
    @Res
    private TextView tvChangeCard;
    @Res
    private TextView tvBankNameAndTail;
    @Res
    private TextView tvBankLimit;
    @Res
    private TextView tvFAQ;
    @Res
    private TextView tvAllIn, tvErrorText, tvCurrentCardHint;
    @Res
    private TextView tvBindCard;

    @Res
    private ImageView ivBankLogo;
    @Res
    private View llNotSupportFast;
    @Res
    private MyEditText etAmount;
    private VerifyProgressDialog progressDialog;

    private SmsCodeDialog smsCodeDialog;

    /**
     * Non-null only while polling runs. Every stop path disposes it and resets it to null, so the
     * null checks elsewhere mean no poll is active.
     */
    private Disposable pollDisposable;
    /**
     * Set from the latest pre-repay reply. It is reused by confirmRepay, by every status query and
     * by each result screen intent.
     */
    private String transactionId;
    /**
     * Reset to zero on each submission. It is incremented for each status reply that is neither
     * success nor failure, and five such replies end the wait as pending.
     */
    private int pollCount;
    /**
     * Holds the latest status reply. showProgressDialog clears it, so onVerifyFinished acts only
     * on a reply from the current polling run.
     */
    private TransStatusEntity transStatus;
    /**
     * Stays 0 until the bank card reply arrives; it is sent with every pre-repay request.
     */
    private long accountId;

    /**
     * Upper limit for the typed amount. It comes from the current payment in the normal flow or
     * from the due amount in early pay-off.
     */
    private double unpaidAmount;
    /**
     * Parsed value of the amount field; it is 0 when the field is empty or cannot be parsed.
     */
    private double inputAmount;
    /**
     * US symbols keep the decimal separator a dot on every device locale, because the formatted
     * text is sent as the money value. The pattern gives two decimals: 1234.5 becomes "1234.50"
     * and 0.5 becomes ".50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
    /**
     * Amount before any coupon deduction. It changes only when updateButtonState accepts the
     * input, or when the early pay-off amount arrives.
     */
    private double payAmount;

    @Res
    private TextView txtCouponAmount;
    /**
     * Coupon chosen in the picker, or null for none. Its deduct amount is compared against the
     * input and subtracted from payAmount on submit.
     */
    private CouponListEntity.CouponEntity coupon;
    @Res
    private Button btnRepayment;
    @Res
    private View layoutCoupon;

    @Override
    public int getLayoutId() {
        return R.layout.activity_repayment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.repayment);
        prePayment = getIntent().getBooleanExtra("extra_is_pre_payment", false);
        setOnClickListeners(tvChangeCard, btnRepayment, tvFAQ, tvAllIn, tvBindCard);
        etAmount.setBackgroundResource(R.drawable.drInputBg);
        btnRepayment.setEnabled(false);
        TextTipsHelper.loadTips(this, tvRepaymentTip, "uloan-repayment-detail");
        txtCouponAmount.setOnClickListener(this::startCouponList);
        llNotSupportFast.setVisibility(View.GONE);
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            // Runs after every edit, including the edits made by setText in this class, so
            // programmatic fills also revalidate the button.
            @Override
            public void afterTextChanged(final Editable s) {
                if (TextUtils.isEmpty(s)) {
                    btnRepayment.setEnabled(false);
                    btnRepayment.setText(R.string.repayment);
                    tvAllIn.setVisibility(View.VISIBLE);
                    tvErrorText.setText("");
                    inputAmount = 0;
                } else {
                    String text = s.toString();
                    // More than two digits after the dot get reformatted. "12.345" has length 6
                    // and its dot at index 2, and 6 − 2 = 4 > 3, so it is reformatted; "12.34"
                    // gives 3 and is kept. Writing the text back fires this watcher again with the
                    // shorter text, and the cursor is moved to the end.
                    if (text.contains(".") && text.length() - text.indexOf(".") > 3) {
                        text = FormatterUtil.formatAmount(Double.parseDouble(text));
                        etAmount.setText(text);
                        etAmount.setSelection(etAmount.getText().length());
                    }

                    // Input such as a lone "." fails to parse and counts as 0, so the button stays
                    // in a rejected or unchanged state.
                    try {
                        inputAmount = Double.valueOf(text);
                    } catch (Exception e) {
                        inputAmount = 0;
                    }

                    updateButtonState();
                    tvAllIn.setVisibility(View.GONE);
                }
            }
        });

        // In early pay-off the amount comes only from queryPrePayment, so editing is disabled.
        if (!prePayment) {
            queryPaymentSummary(false);
            etAmount.setEnabled(true);
        } else {
            etAmount.setEnabled(false);
            queryPrePayment(false);
        }
        queryBankCard();
        showCouponInfo(CouponsHelper.getPrimaryCoupon());
        loadCoupons();
    }

    /**
     * Passes the selected coupon id and the current amount to the picker; its result returns under
     * request code 1002 to onActivityResult.
     */
    private void startCouponList(final View view) {
        Intent intent = new Intent(this, CouponListPopupActivity.class);
        if (coupon != null) {
            intent.putExtra("EXTRA_COUPON_ID", coupon.getCouponId());
        }
        intent.putExtra("EXTRA_REPAYMENT_AMOUNT", inputAmount);
        startActivityForResult(intent, 1002);
    }

    /**
     * The checks run in order: a coupon that covers the whole input, then an input above the
     * unpaid total, then any non-empty input. Only the last branch enables the button and copies
     * inputAmount into payAmount. For example, an input of 10 with a coupon deducting 10 is
     * rejected, because the test is less-or-equal.
     */
    private void updateButtonState() {
        final String s = etAmount.getText().toString();
        if (coupon != null && inputAmount <= coupon.getDeductAmount()) {
            etAmount.setBackgroundResource(R.drawable.selector_input_red_line_bg);
            tvErrorText.setText(R.string.repaymentActivity_couponError);
            btnRepayment.setEnabled(false);
        } else if (inputAmount > unpaidAmount) {
            etAmount.setBackgroundResource(R.drawable.selector_input_red_line_bg);
            tvErrorText.setText(R.string.inputRepayAmountExceed);
            btnRepayment.setEnabled(false);
        } else if (!TextUtils.isEmpty(s)) {
            etAmount.setBackgroundResource(R.drawable.drInputBg);
            tvErrorText.setText("");
            btnRepayment.setEnabled(true);
            payAmount = inputAmount;
        }
        // The label shows the net amount. An input of 100 with a deduction of 10 shows "90.00"; a
        // coupon that covers the input shows "-".
        if (!TextUtils.isEmpty(s)) {
            if (coupon == null) {
                btnRepayment.setText(getString(R.string.repayAmount, s));
            } else if (inputAmount > coupon.getDeductAmount()) {
                btnRepayment.setText(getString(R.string.repayment_btn_use_coupon, decimalFormat.format(inputAmount - coupon.getDeductAmount())));
            } else {
                btnRepayment.setText(getString(R.string.repayment_btn_use_coupon, "-"));
            }

        }
    }

    /**
     * Errors go to the base class's onFailed under the same "queryCoupons" tag.
     */
    private void loadCoupons() {
        addDisposable(ServiceCreator.createFlowableV3("queryCoupons", retrofit.create(CouponListRequest.class)
                .getAvailableCoupons()).subscribe(this::onCouponsLoaded, e -> onFailed("queryCoupons", e.getMessage(), null)));
    }

    /**
     * Caches the list in CouponsHelper, so the next time this screen opens, initView can show it
     * before this request returns.
     */
    private void onCouponsLoaded(ContentWrapper<CouponListEntity> wrapper) throws Exception {
        CouponListEntity content = wrapper.getContent();
        CouponsHelper.setPrimaryCoupon(content);
        showCouponInfo(content);
    }

    /**
     * A null list leaves the coupon row untouched. An empty list makes the row unclickable. The
     * count text is written only while no coupon is chosen, so a chosen coupon's label is not
     * overwritten.
     */
    private void showCouponInfo(final CouponListEntity content) {
        if (content != null) {
            layoutCoupon.setVisibility(View.VISIBLE);
            if (content.getTotalRecords() == 0) {
                txtCouponAmount.setText(R.string.repayment_coupons_none);
                txtCouponAmount.setClickable(false);

            } else {
                txtCouponAmount.setClickable(true);
                if (coupon ==null) {
                    txtCouponAmount.setText(getString(R.string.repaymentActivity_couponAmount, content.getTotalRecords()));
                }
            }
            updateButtonState();
        }
    }

    /**
     * autoRedirect is false on the first load. onVerifyFinished passes true after a successful
     * repayment, so the refreshed amounts then lead to the result screen.
     */
    private void queryPaymentSummary(final boolean autoRedirect) {
        showLoading(false);
        request("getPaymentSummary", NetworkFactory.getRetrofit().create(RepaymentRequest.class)
                .getPaymentSummary(Utils.instance.getLoanId(),Utils.instance.getLoanAppId()), wrapper -> onPaymentSummary(autoRedirect, wrapper), this::onPaymentSummaryError);
    }

    private void onPaymentSummary(final boolean autoRedirect, final ContentWrapper<PaymentSummaryEntity> wrapper) throws Exception {
        hideLoading(false);
        final PaymentSummaryEntity content = wrapper.getContent();

        if (content != null) {
            final PaymentEntity currentPayment = content.getCurrentPayment();

            if (currentPayment != null) {
                unpaidAmount = currentPayment.getUnpaidAmount();
                String amount = decimalFormat.format(unpaidAmount);
                etAmount.setHint(getString(R.string.currentSurplusBill, amount));
                // The tag keeps the formatted unpaid amount; the tvAllIn click copies it into the
                // field.
                etAmount.setTag(amount);
            }
            // After a success, the coupon and input are cleared and coupons reloaded. The result
            // screen then gets the status from the last poll, the new unpaid amount and the paid
            // amount.
            if (autoRedirect) {
                if ( currentPayment != null) {
                    coupon = null;
                    etAmount.setText("");
                    loadCoupons();
                    startActivity(
                            RepaymentResultActivity.createIntent(this, transStatus.getStatus(),
                                    unpaidAmount, currentPayment.getPaidAmount(), "",
                                    transactionId, prePayment));

                } else {
                    // With no current payment left, the user goes to the home screen instead of a
                    // result page.
                    startActivity(MainActivity.createHomeIntent(this));
                }
            }
        }
    }

    private void onPaymentSummaryError(final Throwable throwable) throws Exception {
        hideLoading(false);
        ToastUtil.show(this, throwable.getMessage());
        Log.e(logTag, throwable.getMessage(), throwable);
    }

    private void queryPrePayment(final boolean autoRedirect) {
        showLoading(false);
        request("queryPrePayment", NetworkFactory.getRetrofit().create(RepaymentRequest.class)
                .prepayment(String.valueOf(Utils.instance.getLoanId()), String.valueOf(Utils.instance.getLoanAppId())), wrapper -> onPrePayment(autoRedirect, wrapper), this::onPrePaymentError);
    }

    /**
     * Writing the due amount into the field fires the watcher, which runs updateButtonState and
     * enables the button when the amount is accepted.
     */
    private void onPrePayment(final boolean autoRedirect, final ContentWrapper<PrepaymentEntity> wrapper) throws Exception {
        hideLoading(true);
        if (wrapper.getContent() != null) {
            // The due amount is converted through its string form before being parsed as a double.
            unpaidAmount = Double.parseDouble(String.valueOf(wrapper.getContent().getDueAmount()));
            payAmount = unpaidAmount;
            // String.valueOf gives text like "1500.5"; with no more than two decimals the watcher
            // keeps it as is.
            etAmount.setText(String.valueOf(payAmount));
        }
        if (autoRedirect) {
            if (wrapper.getContent() != null) {

                startActivity(
                        RepaymentResultActivity.createIntent(this, transStatus.getStatus(),
                                wrapper.getContent().getDueAmount(),
                                wrapper.getContent().getFundedAmount(), "",
                                transactionId, prePayment));
            } else {
                startActivity(MainActivity.createHomeIntent(this));
            }
        }
    }

    private void onPrePaymentError(final Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
        Log.e(logTag, throwable.getMessage(), throwable);
    }

    private void queryBankCard() {
        showLoading(false);
        request("queryBankInfo", NetworkFactory.getRetrofit().create(BankcardRequest.class)
                .getFastBankCard(), this::onBankCard, this::onBankCardError);
    }

    /**
     * Shows the bank logo, the bank name with the last four card digits, and the single and daily
     * limits. Then, depending on the card state, it shows the bind or change prompt or hides it.
     * For a card number ending in "6789", the tail shown is "6789".
     */
    private void onBankCard(ContentWrapper<RepayFastCardEntity> wrapper) throws Exception {
        hideLoading(false);
        final RepayFastCardEntity fastCardEntity = wrapper.getContent();
        if (fastCardEntity != null) {
            ivBankLogo.setImageResource((Integer) BankUtils.getBankStyle(fastCardEntity.getBankName()).first);
            tvBankNameAndTail.setText(getString(R.string.bankAndTailNumber, fastCardEntity.getBankName(), fastCardEntity.getBankCardNum().substring(fastCardEntity.getBankCardNum().length() - 4)));
            tvBankNameAndTail.setTag(fastCardEntity.getBankCardNum());
            int singleAmount = FormatterUtil.toTenThousands(fastCardEntity.getSingleMaxLimit());
            int dailyAmount = FormatterUtil.toTenThousands(fastCardEntity.getDailyLimit());
            tvBankLimit.setText(getString(R.string.bankLimit2, singleAmount, dailyAmount));
            // Kept for the pre-repay request sent by submitRepayment.
            accountId = fastCardEntity.getAccountId();
            if (!fastCardEntity.isBindedFastPayAccount()) {//当前没有绑定快速支付卡
                llNotSupportFast.setVisibility(View.VISIBLE);
                tvCurrentCardHint.setText(R.string.currentCardIsNotSupportFastPay);
                tvBindCard.setText(R.string.goBinding);
            } else if (!fastCardEntity.isSupportedBank()){//当前绑定的快速支付卡，不支持快速支付
                llNotSupportFast.setVisibility(View.VISIBLE);
                tvCurrentCardHint.setText(R.string.currentCardIsNotSupportBankList);
                tvBindCard.setText(R.string.goChangeCard);
            } else {//当前绑定的快速支付卡，支持快速支付
                llNotSupportFast.setVisibility(View.GONE);
            }
        }
    }

    private void onBankCardError(Throwable throwable) throws Exception {
        hideLoading(false);
        ToastUtil.show(this, throwable.getMessage());
        Log.e(logTag, throwable.getMessage(), throwable);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (530 == requestCode) {
                queryBankCard();//重新绑卡回调
            } else if (1000 == requestCode) {
                startPolling();
            }
        }

        // Checked apart from the RESULT_OK chain so that the coupon picker's -2 result, which
        // clears the coupon, is handled too. Every 1002 result ends by recomputing the button
        // state.
        if (requestCode ==1002) {
            if (resultCode == Activity.RESULT_OK) {
                if (data !=null) {
                    // A missing coupon extra in an OK result means "don't use a coupon", and the
                    // label says so.
                    coupon = (CouponListEntity.CouponEntity) data.getSerializableExtra("RESULT_KEY_COUPON");
                    if (coupon==null) {
                        txtCouponAmount.setTextColor(getResources().getColor(R.color.couponNumber));
                        txtCouponAmount.setText(R.string.repayment_coupons_not_use);
                    }else{
                        txtCouponAmount.setTextColor(getResources().getColor(R.color.couponNumber_selected));
                        // Discount coupons show their deduct amount as a percentage; other coupons
                        // show it as a plain minus amount.
                        if (coupon.getCouponType() == CouponListEntity.CouponType.DISCOUNT_COUPON) {
                            txtCouponAmount.setText("-" + coupon.getDeductAmount() + "%");
                        } else {
                            txtCouponAmount.setText("-" + coupon.getDeductAmount());
                        }
                    }
                }
            } else if (resultCode == -2) {
                coupon = null;
                txtCouponAmount.setTextColor(getResources().getColor(R.color.couponNumber));
                txtCouponAmount.setText(R.string.repayment_coupons_not_use);
            }
            updateButtonState();
        }
    }

    /**
     * Called by the repay button and by the SMS dialog's resend, so a resend requests a new
     * pre-repay and may get a new transactionId. The money sent is payAmount minus the coupon
     * deduction: 100 with a coupon deducting 10 becomes "90.00".
     */
    final void submitRepayment() {
        showLoading(false);
        pollCount = 0;
        String callbackUrl = UrlBuilder.getBaseUrl() + "api/v2/borrower/deposit/callback?callbackUrl=" + DepositConstants.CALLBACK_CHARGE;
        Long couponId = coupon == null?null:coupon.getCouponId();
        String money = decimalFormat.format(payAmount- (coupon == null?0:coupon.getDeductAmount()));
        request("prePay", NetworkFactory.getRetrofit().create(RepaymentRequest.class)
                .preRepay(money, accountId, Utils.instance.getLoanId()
                        , prePayment ? "EARLY_PAY_OFF" : "CURRENT_REPAYMENT", callbackUrl
                        , couponId), this::onPreRepay, this::onPreRepayError);
    }

    /**
     * OK opens the deposit web page with request code 1000, whose result starts polling. Any other
     * status means an SMS code is awaited; the dialog opens only if none is already showing, so a
     * resend keeps the open dialog.
     */
    private void onPreRepay(ContentWrapper<PreRepayEntity> wrapper) throws Exception {
        hideLoading(true);
        PreRepayEntity content = wrapper.getContent();
        if (content != null) {
            transactionId = content.getTransactionId();
            if (content.getResponseStatus().equalsIgnoreCase("OK")) {//状态正常，唤起充值通道
                DepositWebActivity.startForUrl(this, "CHARGE",
                        content.getPayParams().getUrl(),
                        content.getPayParams().getParams(),
                        1000);
            } else if (smsCodeDialog == null || !smsCodeDialog.isAdded()) {//验证码已发出，输入后确认还款
                showSmsCodeDialog();
            }
        }
    }

    /**
     * The listener is a static class that gets its activity through a field set here, after
     * construction.
     */
    private void showSmsCodeDialog() {
        smsCodeDialog = SmsCodeDialog.newInstance(getString(R.string.repayment_sms_title),
                UserInfoUtils.maskPhoneNumber(UserStatus.getUser().getPhone()));
        SmsCodeListener listener = new SmsCodeListener();
        listener.activity = this;
        smsCodeDialog.setOnKeyDownListener(listener);
        smsCodeDialog.show(getSupportFragmentManager(), "smsCodeDialog");
    }

    private void onPreRepayError(Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
        Log.e(logTag, throwable.getMessage(), throwable);
    }

    /**
     * Sends the code with the transactionId from the latest pre-repay.
     */
    private void confirmRepay(String code) {
        showLoading(false);
        request("confirmRepay", NetworkFactory.getRetrofit().create(RepaymentRequest.class)
                .confirmRepay(transactionId, code), this::onConfirmRepay, this::onConfirmRepayError);
    }

    /**
     * On OK polling starts. Otherwise the server message is shown and the SMS dialog stays open
     * for another try.
     */
    private void onConfirmRepay(ContentWrapper<PreRepayEntity> wrapper) throws Exception {
        hideLoading(true);
        PreRepayEntity content = wrapper.getContent();
        if (content != null) {
            if (content.getResponseStatus().equalsIgnoreCase("OK")) {
                startPolling();//状态成功开始轮询
            } else if (content.getPayParams() != null) {//非成功状态，失败则弹出失败提示
                ToastUtil.show(this, content.getPayParams().getMessage());
            }
        }
    }

    private void onConfirmRepayError(Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
        Log.e(logTag, throwable.getMessage(), throwable);
    }

    /**
     * Resetting the field to null makes the next SMS request build a fresh dialog.
     */
    private void dismissSmsDialog() {
        if (smsCodeDialog != null) {
            smsCodeDialog.dismiss();
            smsCodeDialog = null;
        }
    }

    private void queryTransStatus() {
        request("queryTransStatus", NetworkFactory.getRetrofit().create(RepaymentRequest.class)
                .queryTransStatus(transactionId), wrapper -> onTransStatus(wrapper), this::onTransStatusError);
    }

    /**
     * A success or failure status stops polling and raises the dialog target to 100, so the dialog
     * can finish and onVerifyFinished reads transStatus. Any other status is counted. With ticks
     * at 3, 8, 13, 18 and 23 seconds, the fifth pending reply ends polling after about 23 seconds
     * plus network time.
     */
    private void onTransStatus(ContentWrapper<TransStatusEntity> wrapper) throws Exception {
        hideLoading(true);
        transStatus = wrapper.getContent();
        if (transStatus != null) {
            String status = transStatus.getStatus();
            switch (status) {
                case "SUCCEED":
                    //成功
                    if (pollDisposable != null) {
                        pollDisposable.dispose();
                        pollDisposable = null;
                    }
                    progressDialog.setTargetProgress(100);
                    break;
                case "FAILED":
                case "INVALID":
                case "ERROR":
                case "CANCELED":
                    //失败
                    if (pollDisposable != null) {
                        pollDisposable.dispose();
                        pollDisposable = null;
                    }
                    progressDialog.setTargetProgress(100);
                    break;
                default:
                    ++pollCount;
                    if (pollCount >= 5) {
                        if (pollDisposable != null) {
                            pollDisposable.dispose();
                            pollDisposable = null;
                        }
                        progressDialog.setTargetProgress(100);
                    }
            }
        }
    }

    /**
     * A failed query stops polling and closes the progress dialog outright, so onVerifyFinished is
     * not reached through this path.
     */
    private void onTransStatusError(Throwable throwable) throws Exception {
        if (pollDisposable != null) {
            pollDisposable.dispose();
            pollDisposable = null;
        }
        dismissProgressDialog();
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
        Log.e(logTag, throwable.getMessage(), throwable);
    }

    private void startPolling() {
        //开始轮询
        showProgressDialog();
        // Polling begins 3 seconds after submission and then ticks every 5 seconds, with each tick
        // delivered on the main thread. A tick only sends a status query. onTransStatus and the
        // two error handlers stop the polling by disposing it; so does leaving the screen.
        pollDisposable = Observable.interval(3, 5, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onPollTick, this::onPollError);
        addDisposable(pollDisposable);
    }

    /**
     * The tick index is ignored; replies are counted in pollCount instead.
     */
    private void onPollTick(Long aLong) throws Exception {
        //继续轮询
        queryTransStatus();
    }

    /**
     * Stops the timer and closes the dialog without opening a result screen.
     */
    private void onPollError(Throwable throwable) throws Exception {
        if (pollDisposable != null) {
            pollDisposable.dispose();
            pollDisposable = null;
        }
        dismissProgressDialog();
    }

    /**
     * The dialog is built once and reused. Its target is set to 96 so the bar waits short of full
     * until onTransStatus raises it to 100.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = VerifyProgressDialog.newInstance(getString(R.string.inVerification), getString(R.string.repaymentProgressTip));
            progressDialog.setTargetProgress(96);
            progressDialog.setOnFinishedListener(this::onVerifyFinished);
        }
        progressDialog.setTargetProgress(96);
        transStatus = null;
        progressDialog.show(getSupportFragmentManager(), "progress");
    }

    /**
     * Registered as the progress dialog's finish listener, and it does nothing while transStatus
     * is null. Success closes the SMS dialog and reloads the amounts with autoRedirect, which
     * opens the result screen. Failure opens the result screen with zero amounts and the server
     * message. Any other status after five polls opens it as PENDING.
     */
    private void onVerifyFinished() {
        if (transStatus != null) {
            String status = transStatus.getStatus();
            switch (status) {
                case "SUCCEED":
                    //成功
                    dismissSmsDialog();
                    if (prePayment) {
                        queryPrePayment(true);
                    } else {
                        queryPaymentSummary(true);
                    }

                    break;
                case "FAILED":
                case "INVALID":
                case "ERROR":
                case "CANCELED":
                    //失败
                    dismissSmsDialog();
                    startActivity(
                            RepaymentResultActivity.createIntent(this, transStatus.getStatus(),
                                    0, 0,
                                    transStatus.getMessage(), transactionId, prePayment));
                    break;
                default:
                    if (pollCount >= 5) {
                        //待定
                        dismissSmsDialog();
                        startActivity(
                                RepaymentResultActivity.createIntent(this, "PENDING",
                                        0, 0,
                                        "", transactionId, prePayment));

                    }
            }
        }
    }

    /**
     * Resetting the field to null makes the next showProgressDialog build a new dialog and
     * register the listener again.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Otto bus subscriber. Only ACTION_DEPOSIT_RESULT intents with the REBIND event are acted on,
     * and they reload the bank card.
     */
    @Subscribe
    public void onDepositResult(Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("ACTION_DEPOSIT_RESULT")) {
            String event = intent.getStringExtra("event");
            switch (event) {
                case "REBIND":
                    queryBankCard();
                    break;
                default:
            }
        }
    }

    /**
     * Both the change-card and bind-card links open the same REBIND deposit page. tvAllIn fills
     * the field with the unpaid amount kept in the tag, and the watcher then validates it.
     */
    @Override
    public void onClick(final View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.tvChangeCard) {
            DepositWebActivity.start(this, "REBIND", String.valueOf(Utils.instance.getLoanAppId()), false);

        } else if (i == R.id.btnRepayment) {
            submitRepayment();

        } else if (i == R.id.tvFAQ) {
            WebControllerActivity.openPage(this, Constant.FAQLink.repayment2Detail, "");

        } else if (i == R.id.tvAllIn) {
            etAmount.setText(etAmount.getTag() != null ? etAmount.getTag().toString() : "");
            etAmount.setSelection(etAmount.getText().length());
        } else if (i == R.id.tvBindCard) {
            DepositWebActivity.start(this, "REBIND", String.valueOf(Utils.instance.getLoanAppId()), false);
        }
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * Routes the SMS dialog's confirm to confirmRepay with the typed code, and resend to a fresh
     * submitRepayment.
     */
    private static class SmsCodeListener implements SmsCodeDialog.OnKeyDownListener {

        RepaymentActivity activity;
        @Override
        public void onConfirm(String code) {
            activity.confirmRepay(code);
        }

        @Override
        public void onResend() {
            activity.submitRepayment();
        }
    }
}
