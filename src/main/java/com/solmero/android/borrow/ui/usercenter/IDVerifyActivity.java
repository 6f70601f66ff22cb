/*
 * Shows the user's real name, masked ID number and masked phone number, read-only. The name and ID
 * come from one identity request started in initView, and the phone comes from the locally held
 * user, so all three fields are filled together when the response arrives.
 */
package com.solmero.android.borrow.ui.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.service.BorrowQueryRequest;
import com.solmero.android.borrow.service.entity.BorrowerIdentityEntity;
import com.solmero.android.borrow.util.UserInfoUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.user.UserStatus;

public class IDVerifyActivity extends BaseActivity {

    @Res
    private TextView tvRealName;
    @Res
    private TextView tvIdNumber;
    @Res
    private TextView tvPhoneNumber;

    @Override
    public int getLayoutId() {
        return R.layout.activity_id_verify;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.realNameVerify);
        // The loading indicator shown here is hidden in showIdentityInfo once the identity
        // response arrives.
        showLoading(false);
        request("requestIdentityInfo", retrofit.create(BorrowQueryRequest.class).getIdentityInfo(), this::showIdentityInfo);
    }

    private void showIdentityInfo(ContentWrapper<BorrowerIdentityEntity> wrapper) throws Exception {
        hideLoading(true);
        tvRealName.setText(wrapper.getContent().getName());
        tvIdNumber.setText(UserInfoUtils.maskIdNumber(wrapper.getContent().getSsn()));
        // The phone number is taken from UserStatus, not from the identity response, and masked
        // before display.
        tvPhoneNumber.setText(UserInfoUtils.maskPhoneNumber(UserStatus.getUser().getPhone()));
    }
}
