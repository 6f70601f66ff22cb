/*
 * Shows the user's bound bank card together with the depository account controls. initView hides
 * the card panel, then loadBankCard fetches the card through BankUtils. Its callback fills the
 * panel and then always calls loadDepositStatus, whose result decides whether the activate button
 * or the change-card, phone and auto-repayment controls appear. Button clicks either open
 * DepositWebActivity flows directly or first query the current loan to decide whether changing
 * cards or closing auto-repayment is allowed. Completed flows come back through onActivityResult
 * and the Otto-subscribed onDepositResult, which reload the card or only the deposit status.
 */
package com.solmero.android.borrow.ui.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.BorrowQueryRequest;
import com.solmero.android.borrow.service.DepositRequest;
import com.solmero.android.borrow.service.entity.BankcardEntity;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.BorrowEntity;
import com.solmero.android.borrow.service.entity.DepositStatusEntity;
import com.solmero.android.borrow.ui.deposit.DepositUtils;
import com.solmero.android.borrow.ui.deposit.DepositWebActivity;
import com.solmero.android.borrow.ui.dialog.AlertDialog;
import com.solmero.android.borrow.ui.widgets.DepositDialog;
import com.solmero.android.borrow.util.BankUtils;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

public class BankCardActivity extends BaseActivity {

    private static final String TAG = BankCardActivity.class.getSimpleName();
    @Res
    private ImageView ivBankLogo;
    @Res
    private TextView tvBankDebitCard;
    @Res
    private TextView tvCardNumber;
    @Res
    private TextView tvCardLimit;
    @Res
    private TextView tvTip;
    @Res
    private ImageView ivAddCard;
    @Res
    private TextView tvChangeCard;
    @Res
    private View llCard;
    @Res
    private TextView tvDepositPhone;
    @Res
    private TextView tvDepositAutoPaymentStatus;
    @Res
    private TextView btnDepositPhoneChange;
    @Res
    private TextView btnDepositAutoPaymentOpen;
    @Res
    private TextView btnDepositAutoPaymentClose;
    @Res
    private TextView tvActiveDeposit;
    @Res
    private View layoutDepositChange;
    @Res
    private View llAddCard;
    /**
     * Null until the first deposit-status response arrives; the activate and add-card paths hand
     * it to DepositUtils.
     */
    private DepositStatusEntity depositStatus;
    private String depositAccountStatus;
    private String cardNumber;
    private String depositName;
    private String ssn;
    /**
     * Set from the card response but read in onDepositStatusResult, so the phone shown depends on
     * the last card load.
     */
    private String reservedPhone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bank_card;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.myBankCard);

        setOnClickListeners(ivAddCard, tvChangeCard, tvActiveDeposit, btnDepositAutoPaymentClose, btnDepositAutoPaymentOpen, btnDepositPhoneChange);
        // Starts in the no-card state, with the tip and add-card prompt visible, until a card
        // response says otherwise.
        showCard(false);
        loadBankCard();

        // "P3029" is the same page id attached to every click event tracked in onClick.
        trackPage("P3029");
    }

    private void showCard(boolean show) {
        if (show) {
            tvTip.setVisibility(View.GONE);
            llAddCard.setVisibility(View.GONE);
            llCard.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.VISIBLE);
            llAddCard.setVisibility(View.VISIBLE);
            llCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 300 reloads the card; every other result is ignored.
        if (resultCode == RESULT_OK && requestCode == 300) {
            loadBankCard();
        }
    }

    private void loadBankCard() {
        showLoading(false);
        BankUtils.loadBankCard(this, this::onBankCardResult);
    }

    /**
     * When no card comes back, the panel stays in the add-card state, but the deposit status is
     * still loaded below.
     */
    private void onBankCardResult(BankcardEntity bankcardEntity, boolean isFastPay) {
        hideLoading(true);
        // 显示卡系统逻辑
        if (bankcardEntity != null) {
            showBankLogo(bankcardEntity.getBankName());
            showCard(true);
            // 显示 银行名称+储蓄卡
            tvBankDebitCard.setText(getString(R.string.bankDebitCard, bankcardEntity.getBankName()));

            cardNumber = bankcardEntity.getBankCardNum();
            reservedPhone = bankcardEntity.getReservedPhone();

            // The card number is masked to its first and last four digits; for example,
            // "6222021234567890" yields head "6222" and tail "7890". A number shorter than four
            // characters leaves the previous text in place.
            if (!TextUtils.isEmpty(cardNumber) && cardNumber.length() >= 4) {
                String head = cardNumber.substring(0, 4);
                String tail = cardNumber.substring(cardNumber.length() - 4);
                tvCardNumber.setText(getString(R.string.bankCardNumber, head, tail));
            }

            // Both limits arrive as strings. A null or non-numeric value makes Long.parseLong
            // throw, and the catch then shows both limits as 0.
            try {
                // 单笔额度 日限额
                int singleMaxLimitWan = FormatterUtil.toTenThousands(Long.parseLong(bankcardEntity.getSingleMaxLimit()));
                int dailyLimitWan = FormatterUtil.toTenThousands(Long.parseLong(bankcardEntity.getDailyLimit()));
                tvCardLimit.setText(getString(R.string.cardAmountLimit, singleMaxLimitWan, dailyLimitWan));
            } catch (Exception e) {
                tvCardLimit.setText(getString(R.string.cardAmountLimit, 0, 0));
            }
        }

        // 更新存管状态
        loadDepositStatus();
    }

    private void loadDepositStatus() {
        showLoading(false);
        // Loading is hidden again in either onDepositStatusResult or onRequestError, whichever
        // runs.
        request("depositStatus", retrofit.create(DepositRequest.class).queryDepositStatus(),
                contentEntityContentWrapper -> {
                    onDepositStatusResult(contentEntityContentWrapper);
                }, throwable -> onRequestError(throwable));
    }

    private void onDepositStatusResult(ContentWrapper<DepositStatusEntity> contentEntityContentWrapper) throws Exception {
        hideLoading(true);
        this.depositStatus = contentEntityContentWrapper.getContent();
        // A null content leaves every deposit control exactly as it was.
        if (depositStatus != null) {
            depositAccountStatus = depositStatus.getDepositAccountStatus();
            depositName = depositStatus.getName();
            ssn = depositStatus.getSsn();

            if (reservedPhone != null) {
                tvDepositPhone.setText(reservedPhone);
            }

            // Both the account status SUCCESS and the protocol status VERIFIED_OK are required to
            // show the change controls. Any other combination shows only the activate button.
            if ("SUCCESS".equals(depositAccountStatus) && "VERIFIED_OK".equals(depositStatus.getProtocolStatus())) {
                tvActiveDeposit.setVisibility(View.GONE);
                tvChangeCard.setVisibility(View.VISIBLE);
                layoutDepositChange.setVisibility(View.VISIBLE);

                boolean authorizationStatus = depositStatus.isAuthorizationStatus();
                updateAuthorizationStatus(authorizationStatus);
            } else {
                tvActiveDeposit.setVisibility(View.VISIBLE);
                tvChangeCard.setVisibility(View.GONE);
                layoutDepositChange.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the button that flips the current state is shown, so an open authorization offers close
     * and a closed one offers open.
     */
    private void updateAuthorizationStatus(boolean authorizationStatus) {
        if (authorizationStatus) {
            tvDepositAutoPaymentStatus.setText(R.string.deposit_authorization_opened);
            btnDepositAutoPaymentClose.setVisibility(View.VISIBLE);
            btnDepositAutoPaymentOpen.setVisibility(View.GONE);
        } else {
            tvDepositAutoPaymentStatus.setText(R.string.deposit_authorization_closed);
            btnDepositAutoPaymentClose.setVisibility(View.GONE);
            btnDepositAutoPaymentOpen.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to VdsAgent before the base class and the switch below handle it.
        VdsAgent.onClick(this, v);
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tvActiveDeposit:
                // The activate click does nothing until a deposit status has been loaded.
                if (depositStatus != null) {
                    DepositUtils.handleDepositStatus(this, Utils.instance.getLoanAppId(), depositStatus, false);
                }
                break;
            case R.id.ivAddCard:
                // The add-card and change-card buttons share one loan check; the flag decides
                // whether the result starts a bind or a rebind.
                changeCard(true);
                break;
            case R.id.tvChangeCard:
                ULoanAnalytics.track("bound_change_bankcard", "P3029");
                changeCard(false);
                break;
            case R.id.btnDepositPhoneChange:
                ULoanAnalytics.track("bound_chage_mobile", "P3029");
                openPhoneChange();
                break;
            case R.id.btnDepositAutoPaymentOpen:
                ULoanAnalytics.track("open_auto_repay", "P3029");
                reopenAuthorization();
                break;
            case R.id.btnDepositAutoPaymentClose:
                ULoanAnalytics.track("close_auot_repay", "P3029");
                requestCloseAuthorization();
                break;
        }
    }

    private void openPhoneChange() {
        DepositWebActivity.start(this, "PHONE_MODIFICATION", String.valueOf(Utils.instance.getLoanAppId()), false);
    }

    private void reopenAuthorization() {
        DepositWebActivity.start(this, "AUTHORIZATION_REOPEN", String.valueOf(Utils.instance.getLoanAppId()), false);
    }

    private void requestCloseAuthorization() {
        showLoading(false);
        request("currentStatus", retrofit.create(BorrowQueryRequest.class).requestCurrentLoan(),
                borrowEntityContentWrapper -> {
                    onCurrentLoanResult(borrowEntityContentWrapper);
                }, throwable -> onRequestError(throwable));
    }

    private void onCurrentLoanResult(ContentWrapper<BorrowEntity> borrowEntityContentWrapper) throws Exception {
        hideLoading(true);
        BorrowEntity borrowEntity = borrowEntityContentWrapper.getContent();
        if (borrowEntity != null) {
            boolean processing = false;
            // A loan counts as processing for four sub-statuses. With status "L_ISSUE" and
            // sub-status "IN_FUNDING", closing is refused with a dialog; with "L_ISSUE" and any
            // other sub-status, the close confirmation is shown instead.
            if ("ISSUED".equals(borrowEntity.getSubStatus()) || "ISSUING".equals(borrowEntity.getSubStatus())
                    || "IN_FUNDING".equals(borrowEntity.getSubStatus()) || "ACCEPTED".equals(borrowEntity.getSubStatus())) {
                processing = true;
            }
            if ("L_ISSUE".equals(borrowEntity.getStatus()) && processing) {
                Dialog dialog = new DepositDialog(this)
                        .setTitle(R.string.deposit_authorization_closeFail_title)
                        .setContent(R.string.deposit_authorization_closeFail_content)
                        .setPositiveButton(R.string.i_know, Dialog::dismiss)
                        .build();
                dialog.show();
                // The dialog is already shown above; VdsAgent.showDialog only adds tracking when
                // its class check passes.
                if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
                    VdsAgent.showDialog(dialog);
                }
            } else {
                // 展示关闭确认的对话框
                showCloseConfirm();
            }
        }
    }

    @Subscribe
    public void onDepositResult(Intent data) {
        // Only broadcasts with the action "ACTION_DEPOSIT_RESULT" are handled. "APPLICATION" and
        // "REBIND" reload the card, which also refreshes the deposit status; the other two events
        // refresh only the status, and unknown events are ignored.
        if (data.getAction() != null && data.getAction().equals("ACTION_DEPOSIT_RESULT")) {
            String event = data.getStringExtra("event");
            switch (event) {
                case "APPLICATION":
                case "REBIND":
                    loadBankCard();
                    break;
                case "AUTHORIZATION_REOPEN":
                case "PHONE_MODIFICATION":
                    loadDepositStatus();
                    break;
            }
        }
    }

    private void showCloseConfirm() {
        Dialog dialog = new DepositDialog(this)
                .setTitle(R.string.deposit_authorization_close_title)
                .setContent(R.string.deposit_authorization_close_content)
                .setPositiveButton(R.string.deposit_authorization_close_confirm, this::cancelAuthorization)
                .setNegativeButton(R.string.cancel, Dialog::dismiss)
                .build();
        dialog.show();
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }
    }

    /**
     * The confirm dialog is dismissed before the request starts, and the same dialog is passed on
     * so the result handler can dismiss it again.
     */
    private void cancelAuthorization(Dialog dialog) {
        dialog.dismiss();
        request("cancelAuthorization", retrofit.create(DepositRequest.class).cancelAuthorization(),
                booleanEntityContentWrapper -> {
                    onCancelAuthorizationResult(dialog, booleanEntityContentWrapper);
                }, throwable -> onRequestError(throwable));
    }

    private void onCancelAuthorizationResult(Dialog dialog, ContentWrapper<BooleanEntity> booleanEntityContentWrapper) throws Exception {
        hideLoading(true);
        dialog.dismiss();
        BooleanEntity result = booleanEntityContentWrapper.getContent();
        // Only a true result switches the UI to closed; a false or null content changes nothing
        // and shows no message.
        if (result != null && result.isResult()) {
            ToastUtil.show(BankCardActivity.this, R.string.deposit_set_success);
            updateAuthorizationStatus(false);
        }
    }

    private void onRequestError(Throwable throwable) {
        hideLoading(true);
        ToastUtil.show(BankCardActivity.this, throwable.getMessage());
    }

    private void changeCard(boolean bindCard) {
        showLoading(false);
        request("checkCurrentLoanStatus", retrofit.create(BorrowQueryRequest.class).requestCurrentLoan(),
                borrowEntityContentWrapper -> {
                    onChangeCardLoanResult(bindCard, borrowEntityContentWrapper);
                }, throwable -> onChangeCardError(throwable));
    }

    private void onChangeCardLoanResult(boolean bindCard, ContentWrapper<BorrowEntity> loanInfoContentWrapper) throws Exception {
        hideLoading(true);
        BorrowEntity borrowEntity = loanInfoContentWrapper.getContent();
        if (borrowEntity != null) {
            // The loan id is stored on Utils.instance before branching, because the DepositUtils
            // and DepositWebActivity calls below read it from there.
            Utils.instance.setLoanAppId(borrowEntity.getLoanAppId());

            if (bindCard) {
                // 添加银行卡页面
                if (borrowEntity.getLoanAppId() <= 0 || !borrowEntity.getStatus().equalsIgnoreCase("L_CONTRACT")) {
                    AlertDialog alertDialog = AlertDialog.newInstance("", getString(R.string.pleaseBindCardInSignFlow), getString(R.string.i_know));
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    alertDialog.show(supportFragmentManager, "checkCurrentLoanStatus");
                    if (VdsAgent.isRightClass("com/solmero/android/borrow/ui/dialog/AlertDialog", "show",
                            "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                            "android/support/v4/app/DialogFragment")) {
                        VdsAgent.showDialogFragment(alertDialog, supportFragmentManager,
                                "checkCurrentLoanStatus");
                    }
                } else {
                    DepositUtils.handleDepositStatus(BankCardActivity.this, Utils.instance.getLoanAppId(), depositStatus, false);
                }
            } else {
                // 更换银行卡
                if (borrowEntity.getLoanAppId() > 0 && borrowEntity.isDisplay()) {
                    DepositWebActivity.start(BankCardActivity.this, "REBIND", String.valueOf(Utils.instance.getLoanAppId()), true);
                } else {
                    Dialog dialog = new DepositDialog(this)
                            .setContent(R.string.deposit_card_change_tip)
                            .setPositiveButton(R.string.i_know, Dialog::dismiss)
                            .build();
                    dialog.show();
                    if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
                        VdsAgent.showDialog(dialog);
                    }
                }
            }
        }
    }

    private void onChangeCardError(Throwable throwable) throws Exception {
        hideLoading(true);
        Log.e(TAG, throwable.getMessage(), throwable);
        ToastUtil.show(BankCardActivity.this, throwable.getMessage());
    }

    /**
     * The first element of the style pair sets the logo, and the second sets the card panel's
     * background.
     */
    private void showBankLogo(String bankName) {
        Pair<Integer, Integer> bankStyle = BankUtils.getBankStyle(bankName);
        ivBankLogo.setImageResource(bankStyle.first);
        llCard.setBackgroundResource(bankStyle.second);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
