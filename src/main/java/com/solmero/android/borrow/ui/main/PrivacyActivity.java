/*
 * Shows the privacy notice with the policy name as a link that opens the policy URL in
 * ThirdPartyWebActivity. Agree stores PREF_APP_PRIVACY_SHOWN and finishes with result 0. The first
 * disagree only swaps in the confirm wording, and a second disagree finishes with result 99. Back
 * is ignored, so only the two buttons close the screen. showPrivacyIfNeeded starts it with request
 * code 1200 while that preference is false.
 */
package com.solmero.android.borrow.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.web.ThirdPartyWebActivity;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.common.viewholder.Res;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PrivacyActivity extends BaseActivity {

    @Res
    private TextView tvPrivacyTitle;
    @Res
    private TextView tvPrivacyText;
    @Res
    private Button btnAgree;
    @Res
    private Button btnDisagree;

    /**
     * Stays false until the first disagree tap, and the next disagree then leaves with result 99.
     */
    private boolean disagreeConfirmed;

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Resources res = getResources();
        setOnClickListeners(btnAgree, btnDisagree);
        tvPrivacyTitle.setText(res.getString(R.string.privacy_title, res.getString(R.string.app_name)));
        setupPrivacyText(res.getString(R.string.privacy_welcome_part1, res.getString(R.string.app_name)),
            res.getString(R.string.privacy_name),
            res.getString(R.string.privacy_welcome_part2));
    }

    private void setupPrivacyText(String part1, String name, String part2) {
        SpannableStringBuilder sb = new SpannableStringBuilder(part1);
        // start and end bound the name inside the final text. For example, a 10-character part1
        // and a 4-character name give a link over 10 to 14.
        int start = sb.toString().length();
        sb.append(name);
        int end = start + name.length();
        sb.append(part2);

        final String privacyUrl = getString(R.string.privacy_url);

        //设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                //点击了隐私政策
                ThirdPartyWebActivity.launch(PrivacyActivity.this, privacyUrl, getString(R.string.privacy_web_title));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default underline and colors the link with drPrimary.
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.drPrimary));
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps the link from spreading onto text inserted at its edges.
        sb.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacyText.setText(sb);
        //开始响应点击事件
        tvPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored block that would otherwise flash when the link
        // is pressed.
        tvPrivacyText.setHighlightColor(Color.TRANSPARENT);
        //设置内容
        tvPrivacyText.setText(sb);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnAgree) {
            // apply() writes in the background. This flag is what showPrivacyIfNeeded reads on
            // later launches.
            UserStorageUtils.getDefaultPreferences().edit().putBoolean("PREF_APP_PRIVACY_SHOWN", true).apply();
            setResult(0);
            finish();
        } else if (id == R.id.btnDisagree) {
            if (disagreeConfirmed) {
                setResult(99);
                finish();
            } else {
                // Rebuilds the whole text, link included, with the confirm wording. The link still
                // opens the same URL.
                setupPrivacyText(getString(R.string.privacy_confirm_part1, getString(R.string.app_name)),
                    getString(R.string.privacy_name),
                    getString(R.string.privacy_confirm_part2));
                disagreeConfirmed = true;
            }
        }
    }

    public static void showPrivacyIfNeeded(Activity activity) {
        boolean hasShown = UserStorageUtils.getDefaultPreferences().getBoolean("PREF_APP_PRIVACY_SHOWN", false);
        if (!hasShown) {
            Intent intent = new Intent(activity, PrivacyActivity.class);
            // The caller receives result 0 or 99 in onActivityResult under request code 1200.
            activity.startActivityForResult(intent, 1200);
        }
    }

    @Override
    public void onBackPressed() {
        //NOP
    }
}
