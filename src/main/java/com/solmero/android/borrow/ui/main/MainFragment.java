/*
 * Home screen with a max-amount label and a loan button. The button's path depends on
 * UserStatus.isReady(). A ready user goes to CertificateActivity, flagged as coming from the apply
 * button. Other users go to fast login unless DrProtection.showIfNeeded returns true. The page
 * code and click event tracked also follow that same state.
 */
package com.solmero.android.borrow.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.ui.cetification.CertificateActivity;
import com.solmero.android.borrow.ui.main.loan.BaseLoanFragment;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.drprotection.DrProtection;
import com.solmero.android.fastlogin.FastLogin;
import com.solmero.android.user.UserStatus;

/**
 * 首页.
 *
 */
public class MainFragment extends BaseLoanFragment {

    private static final String TAG = "MainFragment";

    @Res
    private TextView tvMaxAmount;  //最大可借金额

    @Res
    private Button btnLoan; //申请借款按钮

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        trackPage(UserStatus.isReady() ? "P3007" : "P3006");
        btnLoan.setOnClickListener(this::onLoanClick);

        String maxAmountText = getString(R.string.main_max_amount_value);
        SpannableStringBuilder spanText = new SpannableStringBuilder(maxAmountText);
        // Enlarges the last two characters of the amount text to 28 dp, so the string needs at
        // least two characters. For example, a 6-character string gets the span over indexes 4 to
        // 6.
        spanText.setSpan(new AbsoluteSizeSpan(Utils.instance.dpToPx(getContext(), 28.0F)),
                maxAmountText.length() - 2,
                maxAmountText.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvMaxAmount.setText(spanText);
    }

    private void onLoanClick(View v) {
        if (UserStatus.isReady()) {
            ULoanAnalytics.track("borrow_login_click", "P3007");

            Intent intent = new Intent(getContext(), CertificateActivity.class);
            // The extra "extra_from_apply" tells the certificate screen that it was opened from
            // the apply button.
            intent.putExtra("extra_from_apply", true);

            startActivity(intent);
        } else {
            ULoanAnalytics.track("borrow_nologin_click", "P3006");
            // Fast login starts only when showIfNeeded returns false.
            if (!DrProtection.showIfNeeded(getActivity())) {
                FastLogin.startFastLogin(getActivity());
            }
        }
    }
}
