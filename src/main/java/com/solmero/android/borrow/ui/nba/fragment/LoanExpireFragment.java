/*
 * Shows the loan-expired screen from layout fragment_loan_expire, and during view setup it only
 * restyles the product description text.
 */
package com.solmero.android.borrow.ui.nba.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseFragment;
import com.solmero.android.common.viewholder.Res;

public class LoanExpireFragment extends BaseFragment {
    @Res
    private View llTaobaoConsumer;
    @Res
    private View llCreditCardConsumer;
    @Res
    private View llWorkerConsumer;
    @Res
    private TextView tvProductDesc;
    @Res
    private TextView tvProductType;
    @Res
    private Button btApplyAgain;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_expire;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The color is resolved through ContextCompat from the fragment's context, so this must
        // run while the fragment is attached and getContext() is non-null.
        tvProductDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.textBlack));
        tvProductDesc.setText(R.string.otherBorrow);
    }
}
