/*
 * Renders a clickable text link from the reject screen to a products web page. On click it opens
 * the page with the user's phone filled in and tracks the same event and page pair as the reject
 * screen's ad clicks, chosen by fragment.blacklistReject. Both onClick and updateDrawState
 * dereference fragment, so it must be assigned before the span is drawn or tapped.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ProductsLinkSpan extends ClickableSpan {
    LoanRejectFragment fragment;

    @Override
    @Instrumented
    public void onClick(View widget) {
        VdsAgent.onClick(this, widget);
        // The {PHONE_NUMBER} placeholder is replaced with the user's phone, or with an empty
        // string when there is no user.
        WebControllerActivity.openPage(fragment.getContext(), "https://www.loanmarket.example/mkt/loanmarket/large/index.html?normalsmalladskey=uloan_h5_ads&referredBy=m_bolrdruloan&utm_source=bolrdruloan&utm_medium=bdrs&phone={PHONE_NUMBER}#/products"
                .replace("{PHONE_NUMBER}", UserStatus.getUser() != null ? UserStatus.getUser().getPhone() : ""), ""
        );
        ULoanAnalytics.track(fragment.blacklistReject ? "go_other2_click" : "go_other1_click", fragment.blacklistReject ? "P3021" : "P3020");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Draws the link in colour C11 with no underline.
        ds.setUnderlineText(false);
        ds.setColor(fragment.getResources().getColor(R.color.C11));
    }
}
