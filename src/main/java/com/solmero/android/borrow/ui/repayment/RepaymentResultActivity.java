/*
 * Shows the outcome of a repayment and lets the user act on it. The status, amounts, failure
 * message, transaction id and pre-payment flag come from the extras written by createIntent.
 * showResult turns a status into one of three layouts and stores it in the status field. onClick
 * later reads that field to choose what the continue button does. For a pending result, the
 * continue button queries the transaction status; on success it fetches current amounts from
 * either the prepayment or the payment summary endpoint and shows them again. The banner carousel
 * plays between onResume and onPause and is disposed in onDestroy.
 */
package com.solmero.android.borrow.ui.repayment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.RepaymentRequest;
import com.solmero.android.borrow.service.entity.PaymentEntity;
import com.solmero.android.borrow.service.entity.PaymentSummaryEntity;
import com.solmero.android.borrow.service.entity.PrepaymentEntity;
import com.solmero.android.borrow.service.entity.TransStatusEntity;
import com.solmero.android.borrow.ui.main.MainActivity;
import com.solmero.android.borrow.util.BannerRender;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.foxtalk.LaunchOptions;
import com.solmero.android.foxtalk.Launcher;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.bannerview.BannerView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RepaymentResultActivity extends BaseActivity {

    /**
     * The extra keys written here must match the ones initView reads; the pre-payment flag uses a
     * literal key on both sides instead of a static field, so both places must change together.
     */
    public static Intent createIntent(Context context, String status, double unpaidAmount, double paidAmount,
            String message, String transId, boolean isPrePayment) {
        Intent intent = new Intent(context, RepaymentResultActivity.class);
        intent.putExtra(RepaymentResultActivity.statusKey, status);
        intent.putExtra(RepaymentResultActivity.unpaidAmountKey, unpaidAmount);
        intent.putExtra(RepaymentResultActivity.paidAmountKey, paidAmount);
        intent.putExtra(RepaymentResultActivity.messageKey, message);
        intent.putExtra(RepaymentResultActivity.transIdKey, transId);
        intent.putExtra("extra_is_pre_payment", isPrePayment);
        return intent;
    }

    @Res
    private TextView tvRepaymentDesc;
    @Res
    private Button btnLater;
    @Res
    private Button btnContinue;
    @Res
    private TextView tvResult;
    @Res
    private Button btnDone;
    @Res
    private View llRepayPart;
    @Res
    private ImageView ivResult;
    @Res
    private BannerView bannerView;
    /**
     * Created in initView and dereferenced in onResume, onPause and onDestroy, so those lifecycle
     * calls assume initView has already run.
     */
    private BannerRender bannerRender;

    @Override
    public int getLayoutId() {
        return R.layout.activity_repayment_result;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A String switch on null throws NullPointerException, so both showResult and onClick need
        // this extra to be present.
        status = intent.getStringExtra(statusKey);
        transId = intent.getStringExtra(transIdKey);
        isPrePayment = intent.getBooleanExtra("extra_is_pre_payment", false);

        String message = intent.getStringExtra(messageKey);
        // The default of -1 counts as "nothing unpaid" in the SUCCEED branch of showResult,
        // because -1 <= 0.
        double unpaidAmount = intent.getDoubleExtra(unpaidAmountKey, -1);
        double paidAmount = intent.getDoubleExtra(paidAmountKey, -1);

        bannerRender = new BannerRender(bannerView, "-repay-result", "P3033", "thistime_all_banner_click");
        bannerRender.loadBanners();

        setOnClickListeners(btnDone, btnContinue, btnLater);

        showResult(status, unpaidAmount, paidAmount, message);
    }

    /**
     * Each call overwrites the shown state and this.status, so the continue button always follows
     * the latest result. A status with no matching case still updates the field but leaves every
     * view as it was. For example, SUCCEED with unpaid 0 and paid 500 shows one line and the done
     * button; with unpaid 200 it shows two lines plus the later and continue buttons.
     */
    private void showResult(String status, double unpaidAmount, double paidAmount, String failedMessage) {
        Resources resources = getResources();
        this.status = status;
        switch (status) {
            case "SUCCEED":
                ivResult.setImageResource(R.drawable.ic_success);
                tvResult.setText(R.string.repaymentSuccess);
                tvResult.setTextColor(resources.getColor(R.color.C18));

                // Zero or negative unpaid means fully repaid; only then is the done button shown
                // instead of the later/continue pair.
                if (unpaidAmount <= 0) {
                    String message = getString(R.string.repaySuccess, StringFormatter.formatMoney(paidAmount));
                    tvRepaymentDesc.setText(Html.fromHtml(message));
                    llRepayPart.setVisibility(View.GONE);
                    btnDone.setVisibility(View.VISIBLE);
                    trackPage("P3033");
                } else {
                    // Html.fromHtml collapses plain newlines, so the two sentences are joined with
                    // a <br> tag to render on separate lines.
                    String message = getString(R.string.repaySuccess, StringFormatter.formatMoney(paidAmount))
                            + "<br>" + getString(R.string.restRepayAmount, StringFormatter.formatMoney(unpaidAmount));
                    tvRepaymentDesc.setText(Html.fromHtml(message));
                    llRepayPart.setVisibility(View.VISIBLE);
                    btnLater.setText(R.string.maybeLater);
                    btnContinue.setText(R.string.continueRepay);
                    btnDone.setVisibility(View.GONE);
                    trackPage("P3034");
                }
                break;
            case "PENDING":
                ivResult.setImageResource(R.drawable.ic_inreview);
                tvResult.setText(R.string.repaymentPending);
                tvResult.setTextColor(resources.getColor(R.color.textBlack));
                tvRepaymentDesc.setText(R.string.repaymentPendingDesc);
                llRepayPart.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.GONE);
                btnLater.setText(R.string.repaymentLater);
                btnContinue.setText(R.string.repaymentRefresh);
                trackPage("P3036");
                break;
            case "FAILED":
            case "CANCELED":
            case "ERROR":
            case "INVALID":
                ivResult.setImageResource(R.drawable.ic_error);
                tvResult.setText(R.string.repaymentFail);
                tvResult.setTextColor(resources.getColor(R.color.red));
                // failedMessage may be null or empty when it comes from the transaction status
                // response; the string is formatted with whatever is passed.
                tvRepaymentDesc.setText(getString(R.string.failReason, failedMessage));
                llRepayPart.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.GONE);
                btnLater.setText(R.string.i_see);
                btnContinue.setText(R.string.repaymentContactService);
                trackPage("P3035");
                break;
        }
    }

    /**
     * Reached only from the continue button while the screen shows PENDING.
     */
    private void requestTransStatus() {
        showLoading(true);
        request("queryTransStatus", NetworkFactory.getRetrofit().create(RepaymentRequest.class).queryTransStatus(transId),
                (wrapper) ->
                        onTransStatusLoaded(wrapper), (error) -> onTransStatusError(error));

    }

    /**
     * A SUCCEED status does not redraw the screen directly; it first fetches fresh amounts through
     * the call matching isPrePayment. Failure statuses redraw at once with zero amounts, which the
     * failure branch ignores. Any other status, including PENDING, only hides the loading
     * indicator and leaves the screen unchanged.
     */
    private void onTransStatusLoaded(ContentWrapper content) throws Exception {
        hideLoading(true);
        TransStatusEntity status = (TransStatusEntity) content.getContent();
        if (status == null) {
            return;
        }
        switch (status.getStatus()) {
            case "SUCCEED":
                if (isPrePayment) {
                    requestPrePayment();
                } else {
                    requestPaymentSummary();
                }
                break;
            case "FAILED":
            case "ERROR":
            case "CANCELED":
            case "INVALID":
                showResult(status.getStatus(), 0, 0, status.getMessage());
                break;
        }
    }

    private void onTransStatusError(Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
    }

    /**
     * Reached only after the transaction is confirmed as succeeded for a regular repayment; it
     * uses the loan id and loan application id held by Utils.instance.
     */
    private void requestPaymentSummary() {
        showLoading(true);
        request("getPaymentSummary", NetworkFactory.getRetrofit().create(RepaymentRequest.class)
                        .getPaymentSummary(Utils.instance.getLoanId(), Utils.instance.getLoanAppId()),
                (wrapper) -> onPaymentSummaryLoaded(wrapper),
                (error) -> onPaymentSummaryError(error));
    }

    /**
     * A null summary or a missing current payment leaves the screen as it was. Otherwise the
     * screen is redrawn as SUCCEED using the returned unpaid and paid amounts.
     */
    private void onPaymentSummaryLoaded(ContentWrapper content) throws Exception {
        hideLoading(false);
        PaymentSummaryEntity paymentSummaryEntity = (PaymentSummaryEntity) content.getContent();
        if (paymentSummaryEntity == null) {
            return;
        }
        PaymentEntity paymentEntity = paymentSummaryEntity.getCurrentPayment();
        if (paymentEntity == null) {
            return;
        }
        // The empty message is never shown because the SUCCEED branch of showResult does not use
        // it.
        showResult("SUCCEED", paymentEntity.getUnpaidAmount(),
                paymentEntity.getPaidAmount(), "");
    }

    private void onPaymentSummaryError(Throwable throwable) throws Exception {
        hideLoading(false);
        ToastUtil.show(this, throwable.getMessage());
    }

    /**
     * Set from the intent in initView; status is later overwritten by each showResult call.
     */
    private String status;
    private String transId;
    private boolean isPrePayment;
    public static String statusKey = "PARAMS_STATUS";
    public static String unpaidAmountKey = "PARAMS_UNPAID_AMOUNT";
    public static String paidAmountKey = "PARAMS_PAID_AMOUNT";
    public static String messageKey = "PARAMS_MSG";
    public static String transIdKey = "PARAMS_TRANS_ID";

    /**
     * The pre-payment path of a confirmed transaction; unlike the payment summary call, the ids
     * are sent as Strings.
     */
    private void requestPrePayment() {
        showLoading(false);

        request("queryPrePayment", NetworkFactory.getRetrofit().create(RepaymentRequest.class)
                .prepayment(String.valueOf(Utils.instance.getLoanId()),
                        String.valueOf(Utils.instance.getLoanAppId())),
                (wrapper) -> onPrePaymentLoaded(wrapper), (error) ->
                        onPrePaymentError(error));
    }

    private void onPrePaymentLoaded(ContentWrapper content) throws Exception {
        hideLoading(true);
        if (content.getContent() != null) {
            // dueAmount takes the unpaid slot and fundedAmount the paid slot. With due 0 the
            // screen shows the fully repaid layout; with due 300 it shows the partial layout with
            // the continue/later buttons.
            showResult("SUCCEED", ((PrepaymentEntity) content.getContent()).getDueAmount(),
                    ((PrepaymentEntity) content.getContent()).getFundedAmount(),
                    "");
        }
    }

    private void onPrePaymentError(Throwable error) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, error.getMessage());
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerRender.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerRender.stopAutoPlay();
    }

    /**
     * The done and later buttons both open the home screen. The continue button depends on the
     * last shown status: after a partial success it closes this screen, while pending it
     * refreshes, and otherwise it opens customer service chat.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnDone) {
            startActivity(MainActivity.createHomeIntent(this));
        } else if (id == R.id.btnLater) {
            startActivity(MainActivity.createHomeIntent(this));
        } else if (id == R.id.btnContinue) {
            switch (status) {
                case "SUCCEED":
                    finish();
                    break;
                case "PENDING":
                    requestTransStatus();
                    break;
                default:
                    // The default covers every status other than SUCCEED and PENDING, which in
                    // practice means the failure statuses, where the continue button is labelled
                    // as contacting service.
                    Launcher.startChat(this, new LaunchOptions(true, 1L, 0L, getResources().getString(R.string.drchat_config_moduleid),
                            getResources().getString(R.string.drchat_config_appname), "ServiceFeedBackActivity",
                            Build.MANUFACTURER + ":" + Build.MODEL));
            }
        }
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, whatever the result, so listeners can reload the current
        // repayment.
        OttoBus.post("ACTION_UPDATE_CURRENT_REPAYMENT", "");
        bannerRender.disposeRequest();
    }
}
