/*
 * Drives the screen shown after a loan is approved: it shows the approval date, a sign-by
 * countdown, the approved amount and duration, and optionally a list of increase-credit checks. On
 * start, and again on each Otto loan-status event, it fills these views from a
 * BorrowSummaryWrapper. The contract request loads amount and maturity and then chains into the
 * maturity request, which builds the amount/duration options dialog. The fields approvedAmount and
 * loanMaturity are shared by the contract response, the dialog callback and the sign button. The
 * increase-credit flag must be set before the auth-item request, because that request is skipped
 * while the flag is false.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.Constants;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.ContractRequest;
import com.solmero.android.borrow.service.IncreaseCreditAuthRequest;
import com.solmero.android.borrow.service.entity.AuthConditionItem;
import com.solmero.android.borrow.service.entity.AuthItemEntity;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;
import com.solmero.android.borrow.service.entity.ContractItemEntity;
import com.solmero.android.borrow.service.entity.PaymentMaturityEntity;
import com.solmero.android.borrow.ui.dialog.LoanConfirmOptionsDialogFragment;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.ToastUtil;
import com.squareup.otto.Subscribe;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The sign, submit, change-amount, expand and FAQ views get method-reference listeners in
 * initView. This class's own onClick therefore serves only the auth item rows, which get it in
 * renderAuthItems.
 */
public class LoanConfirmBFragment extends BaseLoanFragment implements View.OnClickListener {
    /**
     * Creates the fragment with an empty argument bundle; all loan data comes from currentLoan or
     * later bus events.
     */
    public static LoanConfirmBFragment newInstance() {
        LoanConfirmBFragment fragment = new LoanConfirmBFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Res
    private TextView tvApprovedTime;
    @Res
    private LinearLayout llSubmitIncreaseCredit;
    @Res
    private ImageView btnChangeAmount;
    @Res
    private Button btnSignContract;
    @Res
    private TextView tvApprovedAmount;
    @Res
    private TextView tvLoanDuration;
    @Res
    private TextView tvFAQ;
    @Res
    private TextView tvSignTimeLeft;
    @Res
    private ViewGroup layoutIncreaseCredit;
    @Res
    private TextView tvExpandItems;
    @Res
    private ViewGroup layoutIncreaseCreditItems;

    /**
     * Remaining signing time in milliseconds, judging by the 60 * 1000 subtracted on each
     * one-minute tick.
     */
    private long signTimeLeft;
    /**
     * Only one countdown subscription is kept; startCountdown disposes the previous one before it
     * replaces it.
     */
    private Disposable countdownTimer;
    private LoanConfirmOptionsDialogFragment dialog;
    private long borrowId = 0L;
    /**
     * Stays 0 until the contract response or the dialog sets it, and onSignContractClick refuses
     * to submit while it or loanMaturity is 0.
     */
    private long approvedAmount;
    private int loanMaturity;
    private int completedAuthCount = 0;
    /**
     * Whether auth items from index 4 onward are shown; it survives a re-render of the list.
     */
    private boolean expanded = false;
    /**
     * 是否允许提额，默认不允许，服务端校验如果允许才会变为true
     */
    private boolean allowIncreaseCredit = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_confirm_b;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        btnSignContract.setOnClickListener(this::onSignContractClick);
        llSubmitIncreaseCredit.setOnClickListener(this::submitIncreaseCredit);
        btnChangeAmount.setOnClickListener(this::onChangeAmountClick);
        tvExpandItems.setOnClickListener(this::onExpandClick);
        trackPage("P3022");
        tvFAQ.setOnClickListener(this::onFaqClick);

        // Without a current loan nothing is requested, and the screen waits for an
        // onLoanStatusChange event to fill it.
        if (currentLoan != null) {
            borrowId = currentLoan.getBorrowSummary().getLoanAppId();
            //load contract info, and loan maturity
            loadContractInfo(borrowId);
            //show loan approved time
            showApprovedTime(currentLoan.getBorrowSummary());
            //start contract-signing count down timer
            startCountdown(currentLoan.getBorrowSummary());
            //set increase credit state
            updateIncreaseCreditState(currentLoan.getBorrowSummary());
            //load auth items if user can increase credit
            loadAuthItems(borrowId);
        }
    }

    private void onFaqClick(View v) {
        WebControllerActivity.openPage(getContext(), Constant.FAQLink.verifyAndSign, "");
    }

    /**
     * The increase-credit section is shown only when maxCredit is explicitly false and no increase
     * process exists yet. A null maxCredit counts as not allowed. The else branch also restores
     * the sign button in case an earlier render had swapped it for the submit button.
     */
    private void updateIncreaseCreditState(BorrowSummaryWrapper borrowSummary) {
        Boolean maxCredit = borrowSummary.getMaxCredit();
        if (maxCredit != null && !maxCredit && borrowSummary.getIncreaseCreditProcessesCount() < 1) {
            allowIncreaseCredit = true;
            layoutIncreaseCredit.setVisibility(View.VISIBLE);
        } else {
            allowIncreaseCredit = false;
            layoutIncreaseCredit.setVisibility(View.GONE);
            setSubmitButtonState(false);
        }
    }

    private void showApprovedTime(BorrowSummaryWrapper borrowSummary) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // The pass date is read as epoch milliseconds and formatted in the device's default time
        // zone.
        String date = formatter.format(new Date(borrowSummary.getCheckPassDate()));
        tvApprovedTime.setText(date);
    }

    private void showOptionsDialog(ArrayList<Integer> amountList, List<PaymentMaturityEntity> maturityList) {
        // The dialog is built only once, so later calls keep the first amount list and maturity
        // list. It stays null until the maturity request succeeds, so the change-amount button does
        // nothing before then.
        if (dialog == null) {
            dialog = LoanConfirmOptionsDialogFragment.newInstance(amountList,
                    (ArrayList<PaymentMaturityEntity>) maturityList);
            dialog.setConfirmListener(this::showAmountAndDuration);
            dialog.setShowIncreaseTip(allowIncreaseCredit);
        }
    }

    private void showAmountAndDuration(long[] result) {
        // The dialog returns a two-element array: result[0] is the chosen amount and result[1] is
        // the maturity. Storing them here means a later sign click sends the user's choice rather
        // than the contract defaults.
        approvedAmount = result[0];
        tvApprovedAmount.setText(formatAmount(result[0]));
        loanMaturity = (int) result[1];
        tvLoanDuration.setText(formatDuration(result[1]));
    }

    private void loadMaturity(final long from, final long to, final long id) {
        addDisposable(ServiceCreator.createFlowableV3("loanMaturity",
                retrofit.create(ContractRequest.class).requestMaturity(getString(R.string.API_SERVER) + "gw/borrow-api/v3/loanapp/payment-maturity", id))
                .subscribe(response -> {
                    // loadContractInfo showed the loading indicator and left it up on success, so
                    // it is dismissed here on both outcomes and spans both requests.
                    hideLoading();
                    // The options run from the product minimum credit up to the approved amount,
                    // as passed in by loadContractInfo.
                    showOptionsDialog(buildAmountList(from, to), response.getContent());
                }, error -> {
                    hideLoading();
                }));
    }

    // region Load contract and additional loan info

    private void loadContractInfo(long borrowId) {
        showLoading();
        request("requestContractInfo",
                retrofit.create(ContractRequest.class).requestContractInfo(borrowId)
                , response -> {
                    approvedAmount = response.getContent().getApprovalAmount();
                    loanMaturity = response.getContent().getMaturity();
                    tvApprovedAmount.setText(formatAmount(approvedAmount));
                    tvLoanDuration.setText(formatDuration(loanMaturity));

                    // Loading is left on intentionally; loadMaturity hides it when the second
                    // request finishes.
                    loadMaturity(currentLoan.getBorrowSummary().getProductMinCredit(), response.getContent().getApprovalAmount(), borrowId);
                }, error -> {
                    hideLoading();
                    ToastUtil.show(getContext(), error.getMessage());
                });
    }

    //endregion

    private void loadAuthItems(long borrowId) {
        // Depends on updateIncreaseCreditState having already run for the same summary. In both
        // callers it runs just before this method.
        if (!allowIncreaseCredit) {
            return;
        }

        showLoading(true);
        request("requestAuthItems"
                , retrofit.create(IncreaseCreditAuthRequest.class).requestIncreaseCreditItems(borrowId, "increase_credit")
                , response -> {
                    hideLoading(false);
                    // Rendering adds every row as visible, so the collapse state has to be applied
                    // again after each render.
                    renderAuthItems(response.getContent());
                    // show or hide the items after the first four
                    setChildrenVisibility(layoutIncreaseCreditItems, 4, expanded ? View.VISIBLE : View.GONE);
                }, error -> {
                    hideLoading(false);
                    ToastUtil.show(getContext(), error.getMessage());
                });
    }

    private void submitIncreaseCredit(View v) {
        showLoading(true);

        request("submitIncreaseCredit"
                , retrofit.create(IncreaseCreditAuthRequest.class).submitIncreaseCredit(borrowId, "increase_credit")
                , response -> {
                    hideLoading(false);
                    // A false result is reported like a connection failure. Only a true result
                    // asks the rest of the app to reload the current loan over the bus.
                    if (response.getContent().isResult()) {
                        OttoBus.post("ACTION_RELOAD_CURRENT", "");
                    } else {
                        ToastUtil.show(getContext(), R.string.cannot_connect_to_servcer);
                    }
                }
                , error -> {
                    hideLoading(false);
                    ToastUtil.show(getContext(), error.getMessage());
                });
    }

    private void onChangeAmountClick(View v) {
        ULoanAnalytics.track("audit_pass_improve", "P3022");
        if (dialog != null) {
            // The flag is pushed again on every open because a bus event can change
            // allowIncreaseCredit after the dialog was built.
            dialog.setShowIncreaseTip(allowIncreaseCredit);
            dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    private void onSignContractClick(View v) {
        ULoanAnalytics.track("audit_pass_sign", "P3022");
        // A zero in either field means the contract response has not arrived or failed, so nothing
        // is sent.
        if (approvedAmount == 0 || loanMaturity == 0) {
            ToastUtil.show(getContext(), R.string.cannot_connect_to_servcer);
            return;
        }
        // only update loan maturity.
        showLoading();
        // The request sends the currently held amount and maturity with a fixed "MONTHLY" value.
        // The loan id comes from Utils.instance rather than the borrowId field.
        request("updateLoanMaturity"
                , retrofit.create(ContractRequest.class).updateLoanMaturity(
                        Utils.instance.getLoanAppId(),
                        approvedAmount,
                        loanMaturity,
                        "MONTHLY")
                , response -> {
                    hideLoading();
                    if (response.getContent().isResult()) {
                        OttoBus.post("ACTION_RELOAD_CURRENT", "");
                    } else {
                        ToastUtil.show(getContext(), R.string.cannot_connect_to_servcer);
                    }
                }
                , error -> {
                    hideLoading();
                    ToastUtil.show(getContext(), error.getMessage());
                });
    }

    /**
     * Builds the amount options for the dialog in steps of 1000 starting at from rounded up to a
     * multiple of 1000, then the approved amount to if it is not already last, e.g. from 2500 to
     * 5500 yields 3000, 4000, 5000, 5500. The result is empty when to is 0 or below from.
     */
    private ArrayList<Integer> buildAmountList(long from, long to) {
        ArrayList<Integer> result = new ArrayList<>();
        // An approved amount of 0, or one below the product minimum, yields no options.
        if (to == 0 || to < from) {
            return result;
        }

        // Integer rounding up to the next multiple of 1000: 2500 + 999 = 3499, and 3499 / 1000 *
        // 1000 = 3000, while an exact 3000 stays 3000.
        from = (from + 999) / 1000 * 1000;
        while (from <= to) {
            // Each amount is a multiple of 1000 at or above the product minimum, e.g. 2500 gives
            // 3000.
            int amount = (int) from;
            result.add(amount);
            from += 1000;
        }
        // Handles both an empty loop and a ragged top. For from 2500 and to 2800, the rounded
        // start 3000 exceeds 2800, so the loop adds nothing and the list becomes just 2800. For
        // 3000 to 5000 the last entry already equals to, so nothing is appended.
        if (result.isEmpty() || result.get(result.size() - 1) != to) {
            result.add((int) to);
        }
        return result;
    }

    private SpannableStringBuilder formatAmount(long amount) {
        // The last character of the formatted yuan string gets the 16dp size.
        return styleSuffix(StringFormatter.formatYuan((double) amount), 1);
    }

    private SpannableStringBuilder formatDuration(long duration) {
        // The last two characters of the formatted duration string get the 16dp size.
        return styleSuffix(getString(R.string.loan_duration_option, duration), 2);
    }

    private SpannableStringBuilder styleSuffix(String value, int startFromBack) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(value);
        // Sizes only the trailing startFromBack characters. For a 6-character value and 2, the
        // span covers indexes 4 to 6. The dp value is converted to pixels so the size tracks
        // screen density.
        ssb.setSpan(new AbsoluteSizeSpan(Utils.instance.dpToPx(getContext(), 16)), value.length() - startFromBack, value.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Repeats initView's steps in the same order, so that loadAuthItems sees the freshly computed
     * increase-credit flag.
     */
    @Subscribe
    public void onLoanStatusChange(BorrowSummaryWrapper borrowSummary) {
        // Contract info is not reloaded here, so the dialog keeps its first options.
        borrowId = borrowSummary.getLoanAppId();
        //show loan approved time
        showApprovedTime(borrowSummary);
        //start contract-signing count down timer
        startCountdown(borrowSummary);
        //set increase credit state
        updateIncreaseCreditState(borrowSummary);
        //load auth items if user can increase credit
        loadAuthItems(borrowId);
    }

    @Override
    public void onDestroy() {
        // Disposing stops the minute ticks, so they no longer write to the label after the
        // fragment is destroyed.
        if (countdownTimer != null) {
            countdownTimer.dispose();
        }
        super.onDestroy();
    }

    // region Countdown Timer

    private void startCountdown(BorrowSummaryWrapper summary) {
        // This field holds the remaining time. Each tick lowers it and the label shows it.
        signTimeLeft = summary.getCountdown();
        // The label is set at once because the interval first fires only after a full minute.
        if (tvSignTimeLeft != null) {
            tvSignTimeLeft.setText(Utils.instance.formatRemainingTime(getContext(), signTimeLeft));
        }
        if (countdownTimer != null) {
            countdownTimer.dispose();
        }

        // Each tick moves the remaining time down by one minute and redraws it on the main thread.
        countdownTimer = Flowable.interval(1, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) count -> {
                    signTimeLeft -= 60 * 1000;
                    if (tvSignTimeLeft != null) {
                        tvSignTimeLeft.setText(Utils.instance.formatRemainingTime(getContext(), signTimeLeft));
                    }
                });
    }

    //endregion

    private void renderAuthItems(AuthItemEntity dataSource) {
        // Clears old rows and the completed counter so that a repeated load, for example after a
        // bus event, does not duplicate rows or double-count.
        layoutIncreaseCreditItems.removeAllViews();
        completedAuthCount = 0;
        if (dataSource.getConditions() != null) {
            // Rows follow the order of the locally defined auth items, not the server's order. A
            // server condition whose content matches no local code is ignored, and a local item
            // with no matching condition gets no row.
            for (Constants.AUTH_ITEM item : Constants.INSTANCE.getAuthItems()) {
                AuthConditionItem found = null;
                for (AuthConditionItem auth : dataSource.getConditions()) {
                    // If several conditions share a code, only the first one is used.
                    if (item.getCode().equals(auth.getConditionContent())) {
                        found = auth;
                        break;
                    }
                }
                if (found != null) {
                    if (found.isCompleted() ) {
                        completedAuthCount++;
                    }
                    View itemView = LayoutInflater.from(getContext())
                            .inflate(R.layout.layout_increase_credit_list_item, layoutIncreaseCreditItems, false);
                    ((ImageView) itemView.findViewById(R.id.ivAuthIcon)).setImageResource(item.getIconRes());
                    ((TextView) itemView.findViewById(R.id.tvAuthName)).setText(item.getTitleRes());
                    itemView.findViewById(R.id.tvAuthStatusNg).setVisibility(found.isCompleted() ? View.GONE : View.VISIBLE);
                    itemView.findViewById(R.id.llAuthStatusOk).setVisibility(found.isCompleted() ? View.VISIBLE : View.GONE);
                    // Completed rows are disabled, so tapping them does not reach onClick and does
                    // not restart that check.
                    itemView.setEnabled(!found.isCompleted());
                    itemView.setOnClickListener(this);
                    // The tag carries the auth item so that onClick knows which check to start.
                    itemView.setTag(item);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutIncreaseCreditItems.addView(itemView, params);
                }
            }
        }

        // offer increasing credit once at least one item is completed
        setSubmitButtonState(completedAuthCount > 0);
    }

    private void onExpandClick(View v) {
        expanded = !expanded;
        // Rows 0 to 3 are always visible; only later rows are toggled. The label text switches to
        // match the new state.
        setChildrenVisibility(layoutIncreaseCreditItems, 4, expanded ? View.VISIBLE : View.GONE);
        ((TextView) v).setText(expanded ? R.string.loan_confirm_increase_contract : R.string.loan_confirm_increase_expand);
    }

    private void setChildrenVisibility(ViewGroup viewParent, int from, int visibility) {
        int count = viewParent.getChildCount();
        // Does nothing when the group has from or fewer children.
        for (int index = from; index < count; index++) {
            viewParent.getChildAt(index).setVisibility(visibility);
        }
    }

    private void setSubmitButtonState(boolean increaseCredit) {
        // Exactly one of the two actions is visible at a time: submitting an increase or signing
        // the contract.
        btnSignContract.setVisibility(increaseCredit ? View.GONE : View.VISIBLE);
        llSubmitIncreaseCredit.setVisibility(increaseCredit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Views without an auth item tag are ignored; a tagged row starts its check with the
        // current context.
        if (v.getTag() != null && v.getTag() instanceof Constants.AUTH_ITEM) {
            ((Constants.AUTH_ITEM) v.getTag()).start(getContext());
        }
    }
}
