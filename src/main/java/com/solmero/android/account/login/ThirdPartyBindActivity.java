/*
 * Shows the registration screen with a bind layout to a user coming from a third-party login.
 * Pressing the bind button passes the same third-party info to the login screen and closes this
 * one.
 */
package com.solmero.android.account.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.solmero.android.account.R;
import com.solmero.android.account.register.RegisterActivity;
import com.solmero.android.annotation.Page;

@Page(value = "SDK_ThirdPartyBind")
public class ThirdPartyBindActivity extends RegisterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //store third Party information in ThirdPartyLoginHolder
        if (getIntent().getBooleanExtra("idThirdpartyLogin", false)) {
            // The info is stored only when the idThirdpartyLogin extra is true; otherwise the
            // holder is left unchanged.
            ThirdPartyLoginHolder.setThirdPartyInfo((ThirdPartyInfo) getIntent().getSerializableExtra("thirdpartyInfo"));
        }

        findViewById(R.id.btnBindAccount).setOnClickListener(this::onBindAccountClick);
    }

    private void onBindAccountClick(View view) {
        trackClick("btnBindAccount");

        // Reads the info again from this activity's intent, not from the holder. It is forwarded
        // with the same flag and key that onCreate checks.
        ThirdPartyInfo thirdPartyInfo = (ThirdPartyInfo) getIntent().getSerializableExtra("thirdpartyInfo");
        Intent intent = new Intent(ThirdPartyBindActivity.this, LoginActivity.class);
        intent.putExtra("idThirdpartyLogin", true);
        intent.putExtra("thirdpartyInfo", thirdPartyInfo);

        startActivity(intent);
        finish();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(R.layout.drlogin_activity_thirdparty_bind);
    }
}
