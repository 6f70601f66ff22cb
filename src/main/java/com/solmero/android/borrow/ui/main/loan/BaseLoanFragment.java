/*
 * Gives loan fragments access to the host activity's current borrow summary. `onAttach` casts the
 * attaching context to `ICurrentLoan` and keeps it in `currentLoan`. If the host does not
 * implement the interface, it logs an error and the field stays null.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.content.Context;
import android.util.Log;

import com.solmero.android.borrow.base.BaseFragment;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;

public abstract class BaseLoanFragment extends BaseFragment {
    protected ICurrentLoan currentLoan;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            currentLoan = (ICurrentLoan) context;
        } catch (ClassCastException e) {
            Log.e("BaseLoanFragment", "Must implement currentLoan interface");
        }
    }

    /**
     * Implemented by the hosting activity, so subclasses can read the latest
     * `BorrowSummaryWrapper` through `currentLoan`.
     */
    public interface ICurrentLoan {
        BorrowSummaryWrapper getBorrowSummary();
    }
}
