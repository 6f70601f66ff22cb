/*
 * Shows the current loan's repayment state and sends the user to the repayment, prepayment, plan
 * and history screens. On start it fetches the payment summary and loads a warning card; it also
 * caches bill-item display names from a CMS dictionary in shared preferences. The current
 * payment's status picks one of three layouts. A pay click checks the deposit account first, then
 * the repayment status, and only then opens RepaymentActivity. Settling the whole loan fetches a
 * prepayment quote, which leads either to a confirmation dialog that joins the same pay path or to
 * a server-side prepayment check. An event-bus subscriber refetches the summary when asked.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.extensions.Common;
import com.solmero.android.borrow.service.CMSRequest;
import com.solmero.android.borrow.service.DepositRequest;
import com.solmero.android.borrow.service.RepaymentRequest;
import com.solmero.android.borrow.service.entity.CMSDictionaryEntity;
import com.solmero.android.borrow.service.entity.CMSItemsEntity;
import com.solmero.android.borrow.service.entity.DepositStatusEntity;
import com.solmero.android.borrow.service.entity.PaymentEntity;
import com.solmero.android.borrow.service.entity.PaymentStatusEntity;
import com.solmero.android.borrow.service.entity.PaymentSummaryEntity;
import com.solmero.android.borrow.service.entity.PrepaymentEntity;
import com.solmero.android.borrow.ui.deposit.DepositUtils;
import com.solmero.android.borrow.ui.dialog.PrepaymentConfirmDialog;
import com.solmero.android.borrow.ui.repayment.PaymentDetailDialogFragment;
import com.solmero.android.borrow.ui.repayment.PaymentHistoryActivity;
import com.solmero.android.borrow.ui.repayment.PaymentPlanActivity;
import com.solmero.android.borrow.ui.repayment.RepaymentActivity;
import com.solmero.android.borrow.ui.widgets.DepositDialog;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.ToastUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LoanRepaymentFragment extends BaseLoanFragment {

    @Res
    TextView tvCurrentMaturity;
    @Res
    TextView tvSumMaturity;
    @Res
    TextView tvCurrentPayAmount;
    @Res
    TextView tvCurrentPayAmountTitle;
    @Res
    TextView tvOverDueHint;
    @Res
    TextView tvCheckPaymentPlan;
    @Res
    TextView tvCheckBillDetail;
    @Res
    TextView tvCheckPayHistory;
    @Res
    TextView tvPayDueDate;
    @Res
    Button btnPayCurrentBill;
    @Res
    RelativeLayout rlSettleArea;
    @Res
    TextView tvNextPayTitle;
    @Res
    TextView tvSettledTitle;
    @Res
    ViewGroup rlPayArea;
    @Res
    TextView tvCurrentLoan;
    @Res
    TextView tvPayed;
    @Res
    TextView tvSettleLoan;
    @Res
    TextView tvRepayWarningTitle;
    @Res
    TextView tvRepayWarning;
    @Res
    TextView tvHelp;
    @Res
    View cardWarning;
    @Res
    View cardPrePayment;

    /**
     * Built only after a summary with a current payment arrives and replaced on every reload.
     * Until then, tapping the bill-detail link only records the analytics event.
     */
    private PaymentDetailDialogFragment paymentDetailDialog;

    public LoanRepaymentFragment() {

    }

    /**
     * The arguments bundle is empty; all data comes from the network requests started in initView.
     */
    public static LoanRepaymentFragment newInstance() {
        LoanRepaymentFragment fragment = new LoanRepaymentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_repayment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        tvCheckPaymentPlan.setOnClickListener(this::openPaymentPlan);
        tvCheckBillDetail.setOnClickListener(this::showBillDetail);
        tvCheckPayHistory.setOnClickListener(this::openPaymentHistory);
        btnPayCurrentBill.setOnClickListener(this::onPayCurrentBillClick);
        tvHelp.setOnClickListener(this::onHelpClick);

        // These are separate requests with their own tags and callbacks. The dictionary load only
        // fills preferences that applyBillItemName reads later, so it does not block the summary
        // or the warning card.
        loadPaymentSummary();
        loadBillItemDictionary();
        trackPage("P3032");
        loadWarnings("uloan-repay-warning");
    }

    /**
     * The current-bill path passes payAll as false. That value reaches RepaymentActivity as the
     * extra_is_pre_payment flag.
     */
    private void onPayCurrentBillClick(View v) {
        payBill(v, false);
    }

    private void onHelpClick(View v) {
        // open info page
        WebControllerActivity.openPage(getContext(), Constant.FAQLink.repayment, "");
    }

    private void openPaymentPlan(View v) {
        ULoanAnalytics.track("repayment_schedule_click", "P3032");
        startActivity(new Intent(getContext(), PaymentPlanActivity.class));
    }

    private void openPaymentHistory(View v) {
        ULoanAnalytics.track("repayment_record_click", "P3032");
        startActivity(new Intent(getContext(), PaymentHistoryActivity.class));
    }

    /**
     * The View argument is unused, which lets onConfirmPrepayment call this with null.
     */
    private void payBill(View v, boolean payAll) {
        ULoanAnalytics.track(payAll ? "repayment_alltime_click" : "repayment_thistime_click", "P3032");
        queryDepositStatus(payAll);
    }

    private void showBillDetail(View v) {
        ULoanAnalytics.track("repayment_details_click", "P3032");
        if (paymentDetailDialog != null) {
            paymentDetailDialog.show(getFragmentManager(), "paymentDetailDialogFragment");
        }
    }

    /**
     * Runs only after queryDepositStatus has seen a ready deposit account. The intent is built
     * before the status is checked, so the dialog's continue button and the direct path launch the
     * same intent with the same payAll flag.
     */
    private void checkRepayStatus(boolean payAll) {
        showLoading();
        request("refreshRepayBtnStatus",
                retrofit.create(RepaymentRequest.class).getRepaymentStatus(), (cw) -> {
                    hideLoading();
                    // start repayment activity
                    Intent repayIntent = new Intent(getActivity(), RepaymentActivity.class);
                    repayIntent.putExtra("extra_is_pre_payment", payAll);
                    PaymentStatusEntity repaymentStatus = cw.getContent();
                    // a previous payment is still being processed
                    if (TextUtils.equals(repaymentStatus.getTransStatus(), "\u5904\u7406\u4e2d")) {
                        Dialog dialog = new DepositDialog(getActivity())
                                .setTitle(R.string.deposit_payment_inProgress)
                                .setContent(R.string.deposit_payment_tip)
                                .setNegativeButton(R.string.deposit_check_paymentHistory, (d) -> {
                                    d.dismiss();
                                    // openPaymentHistory ignores its View, so passing null is
                                    // fine.
                                    openPaymentHistory(null);
                                })
                                .setPositiveButton(R.string.deposit_continue_payment, (d) -> {
                                    d.dismiss();
                                    startActivity(repayIntent);
                                }).build();
                        dialog.show();
                    } else {
                        startActivity(repayIntent);
                    }
                }, (e) -> {
                    hideLoading();
                    ToastUtil.show(getContext(), e.getMessage());
                });
    }

    private void loadPaymentSummary() {
        showLoading(true);
        request("getPaymentSummary",
                retrofit
                        .create(RepaymentRequest.class)
                        .getPaymentSummary(Utils.instance.getLoanId(), Utils.instance.getLoanAppId()), (cw) -> {
                    hideLoading();
                    // The loan totals are rendered before the current-payment check, so they
                    // appear even when the summary has no current payment.
                    showLoanSummary(cw.getContent());

                    if (cw.getContent().getCurrentPayment() != null) {
                        PaymentEntity currentPayment = cw.getContent().getCurrentPayment();
                        paymentDetailDialog = PaymentDetailDialogFragment.newInstance(cw.getContent());
                        tvCurrentMaturity.setText(getString(R.string.current_maturity, currentPayment.getNumber()));
                        tvSumMaturity.setText(getString(R.string.sum_of_maturity, cw.getContent().getMaturity()));
                        tvCurrentPayAmount.setText(StringFormatter.formatYuanWithSize(currentPayment.getUnpaidAmount(),
                                R.dimen.S1));

                        // A null status leaves the period and amount texts filled but switches no
                        // layout, so the areas keep their previous visibility.
                        if (currentPayment.getPaymentStatus() == null) return;

                        // A "normal" period with exactly 0.0 unpaid gets the settled layout, the
                        // same as "completed". Any unknown status leaves the layout unchanged.
                        switch (currentPayment.getPaymentStatus()) {
                            case "normal":
                                // Exact comparison: only a zero balance counts as settled. A
                                // residual such as 0.01 still shows the pay area.
                                if (currentPayment.getUnpaidAmount() == 0.0) {
                                    showSettledPayment(currentPayment,
                                            cw.getContent().getNextPayment());
                                } else {
                                    showNormalPayment(currentPayment);
                                }
                                break;
                            case "overdue":
                                showOverduePayment(currentPayment);
                                break;
                            case "completed":
                                showSettledPayment(currentPayment, cw.getContent().getNextPayment());
                                break;
                            default:
                                break;
                        }
                    }
                }, (e) -> {
                    hideLoading();
                    ToastUtil.show(getContext(), e.getMessage());
                });
    }

    private void showLoanSummary(PaymentSummaryEntity content) {
        tvCurrentLoan.setText(Common.instance.formatWithColor(getActivity(), R.string.repayment_current_loan, R.color.c19, content.getLoanAmount(), content.getMaturity()));
        // The second value is the number of periods left, derived as maturity minus paid count.
        // For example, 12 periods with 5 paid shows 5 and 7.
        tvPayed.setText(Common.instance.formatWithColor(getActivity(), R.string.repayment_payed, R.color.c19,
                content.getPaidMaturityCount(), content.getMaturity() - content.getPaidMaturityCount()));
        // The settle link is wired only once a summary loads, so it does nothing before the first
        // successful fetch. Setting it again on reload replaces the previous listener.
        tvSettleLoan.setOnClickListener(this::onSettleLoanClick);
    }

    private void onSettleLoanClick(View v) {
        queryPrePayment();
    }

    /**
     * Used when the prepayment quote is zero or less. It sends the user id as a JSON body and, on
     * a positive result, posts ACTION_RELOAD_CURRENT so the loan screen reloads.
     */
    private void checkPrepayment() {
        showLoading();
        JSONObject json = new JSONObject();

        // Any exception while building the body is only printed, and the request is still sent,
        // possibly with an empty JSON object.
        try {
            json.put("userId", UserStatus.getUser().getAid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        request("checkPrepayment",
                retrofit.create(RepaymentRequest.class)
                        .checkPrepayment(Utils.instance.getLoanId(), body), (cw) -> {
                    hideLoading();
                    // Null content and a false result are both reported with the same
                    // prepay-failed toast.
                    if (cw.getContent() != null && cw.getContent().isResult()) {
                        ToastUtil.show(getActivity(), getString(R.string.loanAlreadyPayed));
                        OttoBus.post("ACTION_RELOAD_CURRENT", null);
                    } else {
                        ToastUtil.show(getActivity(), getString(R.string.loanPrepayFailed));
                    }
                }, (e) -> {
                    hideLoading();
                    ToastUtil.show(getActivity(), e.getMessage());
                });
    }

    /**
     * Fetches the amount needed to settle the whole loan. The ids are sent as strings and the
     * Retrofit instance comes from NetworkFactory. If the content is null, nothing happens after
     * the loading indicator hides.
     */
    private void queryPrePayment() {
        showLoading(false);
        request("queryPrePayment",
                NetworkFactory.getRetrofit()
                        .create(RepaymentRequest.class)
                        .prepayment(String.valueOf(Utils.instance.getLoanId()),
                                String.valueOf(Utils.instance.getLoanAppId())), (cw) -> {
                    hideLoading();
                    if (cw.getContent() != null) {
                        PrepaymentEntity entity = cw.getContent();
                        // A total of 0 or less means nothing is left to pay, so the server is
                        // asked to confirm the prepayment instead. Any positive amount, such as
                        // 0.01, opens the confirmation dialog.
                        if (entity.getTotalAmountToPay() <= 0.0f) {
                            checkPrepayment();
                        } else {
                            showPrepaymentDialog(entity);
                        }
                    }
                }, (e) -> {
                    hideLoading();
                    ToastUtil.show(getActivity(), e.getMessage());
                });
    }

    /**
     * Confirming goes through payBill with payAll true, so full settlement passes the same deposit
     * and repayment-status checks as paying the current bill.
     */
    private void showPrepaymentDialog(PrepaymentEntity entity) {
        Dialog dialog = new PrepaymentConfirmDialog(getContext())
                .fillEntity(entity)
                .getDepositDialog()
                .setCloseButton(Dialog::dismiss)
                .setPositiveButton(R.string.prepaymentConfirm, this::onConfirmPrepayment)
                .build();
        dialog.show();
    }

    private void onConfirmPrepayment(Dialog dialog) {
        payBill(null, true);
        dialog.dismiss();
    }

    /**
     * Receives Intents posted on the bus. Only ACTION_UPDATE_CURRENT_REPAYMENT triggers a reload;
     * other actions are ignored.
     */
    @Subscribe
    public void refreshPaymentSummary(Intent intent) {
        if (TextUtils.equals(intent.getAction(), "ACTION_UPDATE_CURRENT_REPAYMENT")) {
            loadPaymentSummary();
        }
    }

    /**
     * Repayment may start only when the account status is SUCCESS and the protocol status is
     * VERIFIED_OK. Any other combination goes to DepositUtils with the loan app id, and null
     * content does nothing.
     */
    private void queryDepositStatus(boolean payAll) {
        showLoading();
        request("depositStatus",
                retrofit
                        .create(DepositRequest.class)
                        .queryDepositStatus(), (cw) -> {
                    hideLoading();
                    DepositStatusEntity statusEntity = cw.getContent();
                    if (statusEntity != null) {
                        if ("SUCCESS".equals(statusEntity.getDepositAccountStatus()) &&
                                "VERIFIED_OK".equals(statusEntity.getProtocolStatus())) {
                            // allow pay current
                            checkRepayStatus(payAll);
                        } else {
                            DepositUtils.handleDepositStatus(getActivity(),
                                    Utils.instance.getLoanAppId(), statusEntity, true);
                        }
                    }
                }, (e) -> {
                    hideLoading();
                    ToastUtil.show(getActivity(), e.getMessage());
                });
    }

    /**
     * 展示正常状态的还款界面
     */
    private void showNormalPayment(PaymentEntity currentPayment) {
        rlSettleArea.setVisibility(View.GONE);
        rlPayArea.setVisibility(View.VISIBLE);
        tvCurrentPayAmountTitle.setText(R.string.current_pay_amount);
        // INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift between
        // the normal and overdue states.
        tvOverDueHint.setVisibility(View.INVISIBLE);
        tvPayDueDate.setText(Common.instance.formatWithColor(getActivity(), R.string.pay_due_date, R.color.textBlack, currentPayment.getDueDateStr()));
    }

    /**
     * 展示逾期状态的还款界面
     */
    private void showOverduePayment(PaymentEntity currentPayment) {
        rlSettleArea.setVisibility(View.GONE);
        rlPayArea.setVisibility(View.VISIBLE);
        tvCurrentPayAmountTitle.setText(R.string.current_must_pay_amount);
        tvOverDueHint.setVisibility(View.VISIBLE);
        tvOverDueHint.setText(getString(R.string.over_due_hint, StringFormatter.formatMoney(currentPayment.getFeeAmount()), StringFormatter.formatMoney(currentPayment.getOtherFeeAmount())));
        // The red span covers indexes 2 to length−5, the part between the grey prefix and the grey
        // suffix. For a 10-character text this means grey 0–2, red 2–5 and grey 5–10. The
        // formatted text must have at least seven characters for these ranges to hold.
        SpannableString str = new SpannableString(getString(R.string.over_due_days, currentPayment.getOverDueDays()));

        ForegroundColorSpan grey = new ForegroundColorSpan(getResources().getColor(R.color.C8));
        ForegroundColorSpan greyTail = new ForegroundColorSpan(getResources().getColor(R.color.C8));
        ForegroundColorSpan red = new ForegroundColorSpan(getResources().getColor(R.color.red));
        // 第0~2个字符设为灰色，后五个字符设为灰色
        str.setSpan(grey, 0, 2, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(greyTail, str.toString().length() - 5, str.toString().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(red, 2, str.toString().length() - 5, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        tvPayDueDate.setText(str);
    }

    /**
     * 展示已结清状态的还款界面
     */
    private void showSettledPayment(PaymentEntity currentPayment, PaymentEntity nextPaymentEntity) {
        rlSettleArea.setVisibility(View.VISIBLE);
        rlPayArea.setVisibility(View.GONE);
        // The title carries the current period's number.
        tvSettledTitle.setText(getString(R.string.loan_settled, currentPayment.getNumber()));

        // Without a next payment the next-payment title is not updated and keeps whatever text it
        // already had.
        if (nextPaymentEntity != null) {
            tvNextPayTitle.setText(getString(R.string.next_payment_start_day,
                    FormatterUtil.formatChineseDate(nextPaymentEntity.getDueDate())));
        }
    }

    /**
     * Requests the "dBillDetailItems" dictionary and stores its names. Errors are ignored, so the
     * labels keep their layout text.
     */
    public void loadBillItemDictionary() {
        String cmsUrl = getString(R.string.CMS_HOST) + "/feapi/dictionary/arrayed";
        request("requestCMSItemsName", retrofit.create(CMSRequest.class)
                .requestDictionary(cmsUrl, "dBillDetailItems"),
                item -> saveBillItemNames(item),
                LoanRepaymentFragment::ignoreError);
    }

    /**
     * Failures are dropped silently, with no toast and no log.
     */
    private static void ignoreError(Throwable e) throws Exception {

    }

    /**
     * Each item is stored under "BILL_ITEM" plus its key. An empty list writes nothing, and keys
     * missing from a new list keep their old values. apply() writes in the background.
     */
    private static void saveBillItemNames(ContentWrapper<CMSDictionaryEntity> cw) throws Exception {
        CMSDictionaryEntity entity = cw.getContent();
        if (entity != null && entity.getList().size() > 0) {
            SharedPreferences.Editor editor = UserStorageUtils.getDefaultPreferences().edit();
            for (CMSDictionaryEntity.CMSDictionaryItemEntity item : entity.getList()) {
                editor.putString("BILL_ITEM" + item.getKey(), item.getValue());
            }
            editor.apply();
        }
    }

    /**
     * The view's tag is the dictionary key. For example, tag "fee" reads "BILL_ITEMfee". Only a
     * non-empty saved name replaces the current text, and a null view or tag is ignored.
     */
    public static void applyBillItemName(TextView tv) {
        if (tv != null && tv.getTag() != null) {
            String savedName = UserStorageUtils.getDefaultPreferences()
                    .getString("BILL_ITEM" + tv.getTag(), null);
            if (!TextUtils.isEmpty(savedName)) {
                tv.setText(savedName);
            }
        }
    }

    /**
     * Only the first item returned for the key is shown. An empty list or a request error hides
     * the warning card.
     */
    public void loadWarnings(String urlKey) {
        String cmsUrl = getString(R.string.CMS_HOST) + "feapi/items";
        request("loadAnnouncement", retrofit.create(CMSRequest.class).requestItems(cmsUrl, urlKey),
                (wrapper) -> {
                    List<CMSItemsEntity.CMSItemEntity> entityList = wrapper.getContent().getList();
                    if (entityList != null && entityList.size() > 0) {
                        cardWarning.setVisibility(View.VISIBLE);
                        tvRepayWarningTitle.setText(entityList.get(0).getTitle());
                        // replaceAll treats "<br>" as a regex, and it matches only that exact tag.
                        // A variant such as "<br/>" is left in the text.
                        tvRepayWarning.setText(entityList.get(0).getContent().replaceAll("<br>", "\n"));
                    } else {
                        cardWarning.setVisibility(View.GONE);
                    }
                }, e -> {
                    cardWarning.setVisibility(View.GONE);
                });
    }

}
