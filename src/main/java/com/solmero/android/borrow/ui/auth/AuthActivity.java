package com.solmero.android.borrow.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Constants;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.AuthRequest;
import com.solmero.android.borrow.service.entity.AuthStatusEntity;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.ui.auth.mobilecarrier.PhoneAuthActivity;
import com.solmero.android.borrow.ui.baseinfo.BaseInfoActivity;
import com.solmero.android.borrow.ui.main.MainActivity;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;

/**
 * 借款授权：服务器列出的必填项（人脸识别、手机运营商）和选填项（Constants.authItems 中的各项）。
 * 必填项都已授权后才能提交借款申请。
 */
public class AuthActivity extends BaseActivity {

    @Res
    private LinearLayout llRequiredItems;
    @Res
    private LinearLayout llOptionalItems;
    @Res
    private Button btnSubmit;

    private long loanAppId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.auth_title);
        loanAppId = Utils.instance.getLoanAppId();
        btnSubmit.setEnabled(false);
        btnSubmit.setOnClickListener(this::onSubmitClick);
    }

    /**
     * 从各授权页回来时刷新授权状态
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLoading();
        request("queryAuthStatus", retrofit.create(AuthRequest.class).queryAuthStatus(loanAppId), this::showAuthStatus);
    }

    private void showAuthStatus(ContentWrapper<AuthStatusEntity> wrapper) throws Exception {
        hideLoading();
        AuthStatusEntity status = wrapper.getContent();
        llRequiredItems.removeAllViews();
        llOptionalItems.removeAllViews();
        boolean allRequired = true;
        if (status.getRequiredList() != null) {
            for (AuthStatusEntity.ItemStatusEntity item : status.getRequiredList()) {
                allRequired = allRequired && item.isAuthorized();
                if ("FACE_RECOGNITION".equals(item.getName())) {
                    addItem(llRequiredItems, R.string.auth_face, R.drawable.ic_auth_face, item.isAuthorized(),
                            v -> startActivity(new Intent(this, FaceAuthActivity.class)));
                } else if ("TELECOM".equals(item.getName())) {
                    addItem(llRequiredItems, R.string.auth_telecom, R.drawable.ic_auth_telecom, item.isAuthorized(),
                            v -> startActivity(new Intent(this, PhoneAuthActivity.class)));
                }
            }
        }
        if (status.getNonRequiredList() != null) {
            for (AuthStatusEntity.ItemStatusEntity item : status.getNonRequiredList()) {
                for (Constants.AUTH_ITEM authItem : Constants.INSTANCE.getAuthItems()) {
                    if (authItem.getCode().equals(item.getName())) {
                        addItem(llOptionalItems, authItem.getTitleRes(), authItem.getIconRes(), item.isAuthorized(),
                                v -> authItem.start(this));
                    }
                }
            }
        }
        btnSubmit.setEnabled(allRequired);
    }

    /**
     * 已授权的项不能再点
     */
    private void addItem(LinearLayout parent, int titleRes, int iconRes, boolean authorized, View.OnClickListener onClick) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_auth, parent, false);
        ((ImageView) view.findViewById(R.id.ivItemIcon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.tvItemTitle)).setText(titleRes);
        view.findViewById(R.id.ivVerified).setVisibility(authorized ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tvItemAuthStatus)).setText(authorized ? R.string.proved : R.string.unVerified);
        view.setEnabled(!authorized);
        view.setOnClickListener(onClick);
        parent.addView(view);
    }

    private void onSubmitClick(View v) {
        showLoading();
        request("submitLoanApply", retrofit.create(AuthRequest.class).submitLoanApply(loanAppId,
                BaseInfoActivity.Companion.getConfigCode(), Utils.instance.getMarketChannel()), this::onSubmitted);
    }

    /**
     * 提交后回到首页，首页刷新后显示审核中
     */
    private void onSubmitted(ContentWrapper<BooleanEntity> wrapper) throws Exception {
        hideLoading();
        if (wrapper.getContent().isResult()) {
            startActivity(MainActivity.createHomeIntent(this)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        }
    }
}
