/*
 * Shows a splash screen without a toolbar for 2 seconds, then opens MainWebActivity and finishes
 * itself. onCreate first creates the shared home fragment so its page starts loading during the
 * splash, and clears login state through MainWebActivity.logout.
 */
package com.solmero.speedloan1;

import android.content.Intent;
import android.os.Bundle;

import com.solmero.android.borrow.base.BaseActivity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 欢迎页面，无Title
 */
public class WelcomeActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainWebActivity.getHomeFragment(this);
        MainWebActivity.logout();
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The timer fires once after 2000 ms on the main thread. Finishing in startMainActivity
        // removes the splash from the back stack.
        splashDisposable = Flowable.timer(2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::startMainActivity);
        addDisposable(splashDisposable);
    }

    private void startMainActivity(Long aLong) throws Exception {
        startActivity(new Intent(this, MainWebActivity.class));
        finish();
    }


    @Override
    public boolean hideToolbar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome_sp;
    }




    private Disposable splashDisposable;
}
