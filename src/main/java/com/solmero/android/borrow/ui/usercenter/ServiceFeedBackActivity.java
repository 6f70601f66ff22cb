/*
 * Help and feedback screen: each tappable row records an analytics event tagged "P3008" and then
 * opens its target. The targets are the feedback module through the router, the phone dialer, FAQ
 * web pages from Constant.FAQLink, or an online chat started through Launcher. initView registers
 * every row for clicks and records the page view once.
 */
package com.solmero.android.borrow.ui.usercenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.drsocket.utils.ConnectionConfigs;
import com.solmero.android.foxtalk.LaunchOptions;
import com.solmero.android.foxtalk.Launcher;
import com.solmero.android.router.Router;
import com.solmero.android.web.WebControllerActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ServiceFeedBackActivity extends BaseActivity {

    private static final String TAG = "ServiceFeedBackActivity";

    @Res
    private TextView tvOtherQuestion;
    @Res
    private TextView tvTel;
    @Res
    private View llAbout;
    @Res
    private View llLogin;
    @Res
    private View llFlow;
    @Res
    private View llSignet;
    @Res
    private View llCard;
    @Res
    private View llPersonal;
    @Res
    private TextView tvChat;

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_feedback;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.mainDrawer_faq);
        // All nine views are handled in onClick below, so a new row needs both an entry here and a
        // case in the switch.
        setOnClickListeners(tvOtherQuestion, tvTel, llAbout, llLogin, llFlow, llSignet, llCard, llPersonal, tvChat);

        // The page view is tracked under the same id that every click event below carries.
        trackPage("P3008");
        String apk = "";
        if (apk.contains("prod")) {
            ConnectionConfigs.setCurrentConfig(ConnectionConfigs.onlineConfig);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The base class handles the click first; ids not listed here are ignored.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvOtherQuestion:
                ULoanAnalytics.track("faq_feedback_click", "P3008");
                // Feedback opens through a router URI rather than a named Activity class.
                Router.openUri(this, "drm-sdk://feedback.drm/feedback");
                break;
            case R.id.tvTel:
                ULoanAnalytics.track("faq_hotline_click", "P3008");
                // ACTION_DIAL only puts the number in the dialer; the user still has to place the
                // call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100")));
                break;
            case R.id.llAbout:
                ULoanAnalytics.track("faq_about_click", "P3008");
                // Each FAQ row opens its Constant.FAQLink address in the in-app web page, with an
                // empty string as the last argument.
                WebControllerActivity.openPage(this, Constant.FAQLink.aboutUWallet, "");
                break;
            case R.id.llLogin:
                ULoanAnalytics.track("faq_login_click", "P3008");
                WebControllerActivity.openPage(this, Constant.FAQLink.login, "");
                break;
            case R.id.llFlow:
                ULoanAnalytics.track("faq_apply_click", "P3008");
                WebControllerActivity.openPage(this, Constant.FAQLink.applyProcess, "");
                break;
            case R.id.llSignet:
                ULoanAnalytics.track("faq_sign_click", "P3008");
                WebControllerActivity.openPage(this, Constant.FAQLink.verifyAndSign, "");
                break;
            case R.id.llCard:
                ULoanAnalytics.track("faq_repayment_click", "P3008");
                WebControllerActivity.openPage(this, Constant.FAQLink.repayment, "");
                break;
            case R.id.llPersonal:
                ULoanAnalytics.track("faq_myaccount__click", "P3008");
                WebControllerActivity.openPage(this, Constant.FAQLink.personalCenter, "");
                break;
            case R.id.tvChat:
                ULoanAnalytics.track("faq_online_click", "P3008");
                // The chat options are built from two string resources, this screen's TAG and a
                // device label that joins the manufacturer and the model with a colon.
                LaunchOptions options = new LaunchOptions(true,
                        1L,
                        0L,
                        getResources().getString(R.string.drchat_config_moduleid),
                        getResources().getString(R.string.drchat_config_appname),
                        TAG,
                        Build.MANUFACTURER + ":" + Build.MODEL
                );
                Launcher.startChat(this, options);
                break;
            default:
                break;
        }
    }
}
