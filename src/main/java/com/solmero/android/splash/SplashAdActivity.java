/*
 * Shows a cached launch ad during a countdown and then opens the splash-finish screen, or opens
 * that screen at once when no ad is ready. onCreate runs setupAd first, which decides through
 * SplashUtils.shouldShowAd and the stored ad JSON. Only after that does it start
 * SplashUtils.loadSplashContent, which fetches the ad for a later launch. Each outcome is posted
 * on OttoBus as a SplashAdStatus intent. The countdown is a Runnable reposted on a Handler once a
 * second, and onDestroy removes it.
 */
package com.solmero.android.splash;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.common.OttoBus;
import com.solmero.android.web.WebControllerActivity;

/**
 * 开机广告Activity
 */
public class SplashAdActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This field is static, so every instance shares it and it outlives the activity. setupAd
     * resets it each time an ad is shown.
     */
    private static long countdownMillis = 3000; //广告倒计时时间
    private Handler handler;
    private Runnable countdownTask;
    private SplashContent.Ad  ad;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drsplash_ad_layout);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        DRAnalytics.getInstance().trackPage(this, "SplashAdActivity");
        setupAd();
        SplashUtils.loadSplashContent(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DRAnalytics.getInstance().onResume(this);
    }

    public void onPause() {
        super.onPause();
        DRAnalytics.getInstance().onPause(this);
    }

    protected void setupAd() {
        SplashAdStatus status = new SplashAdStatus();
        status.setAction(SplashAdStatus.AD_ACTION);
        //是否需要显示广告，如果是则显示广告，如果不是则显示splash后打开主页面
        ad = SplashJsons.fromJsonOrNull(SplashUtils.getAdObject(this), SplashContent.Ad.class);
        if (SplashUtils.shouldShowAd(this) && ad != null) {
            //展示广告
            status.setStatus(SplashAdStatus.AdStatus.SHOW);
            OttoBus.post(SplashUtils.getEvent(status));
            handler = new Handler();
            countdownTask = this::onCountdownStep;
            ImageView ivAdImage = (ImageView)findViewById(R.id.ivAdImage);
            LinearLayout logoLayout = (LinearLayout)findViewById(R.id.logoLayout);
            Button btAd = (Button)findViewById(R.id.btAd);
            Button btSkip = (Button)findViewById(R.id.btSkip);
            SplashContent.Ad.CustomFieldJson custom = ad.getCustomField();
            if (custom != null && !custom.isFullScreen()) {
                // Posting defers the call until after layout, when logoLayout.getHeight() returns
                // the measured height instead of 0.
                logoLayout.post(() -> this.adjustAdLayout(logoLayout, ivAdImage));
            } else {
                logoLayout.setVisibility(View.GONE);
                loadAdImage(ivAdImage);
            }

            if (custom != null && !custom.isAD()) {
                //隐藏"广告"
                btAd.setVisibility(View.INVISIBLE);
            }

            // A duration of 0 (unset) or 3 both give 3000 ms. Any other value is read as seconds,
            // so 5 gives 5000 ms.
            if (custom != null && custom.getDuration() != 0 && custom.getDuration() != 3) {
                countdownMillis = custom.getDuration() * 1000L;
            } else {
                countdownMillis = 3000L;
            }

            ivAdImage.setOnClickListener(this);
            btSkip.setOnClickListener(this);
            // The first tick runs at once. With 3000 ms the ticks go 3000→2000, 2000→1000 and
            // 1000→0; the fourth tick, about three seconds in, finds 0 and opens the next screen.
            handler.post(countdownTask);
        } else {
            //不显示广告，显示splash后打开主页面
            status.setStatus(SplashAdStatus.AdStatus.NOT_SHOW);
            OttoBus.post(SplashUtils.getEvent(status));
            SplashUtils.startSplashFinish(this);
            finish();
        }
    }

    private void onCountdownStep() {
        this.tickCountdown();
    }

    private void adjustAdLayout(LinearLayout logoLayout, ImageView ivAdImage) {
        //适配非全屏广告图
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        //广告图要往上偏移logo的高度
        params.bottomMargin = logoLayout.getHeight();
        ivAdImage.setLayoutParams(params);
        loadAdImage(ivAdImage);
    }

    private void loadAdImage(ImageView ivAdImage) {
        //展示图片
        ivAdImage.setImageURI(Uri.parse(SplashUtils.getAdPath(this)));
        ivAdImage.post(() -> fadeInImage(ivAdImage));
        // Advancing the stored index makes the next loadSplashContent pick the following entry in
        // the server's ad list.
        SplashUtils.setAdIndex(this, SplashUtils.getAdIndex(this) + 1);
    }

    private static void fadeInImage(ImageView ivAdImage) {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);
        ivAdImage.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        SplashAdStatus status = new SplashAdStatus();
        status.setAction(SplashAdStatus.AD_ACTION);
        if(id == R.id.btSkip) {
            status.setStatus(SplashAdStatus.AdStatus.SKIP);
            OttoBus.post(SplashUtils.getEvent(status));
            SplashUtils.startSplashFinish(this);
            finish();
        } else if (id == R.id.ivAdImage) {
            status.setStatus(SplashAdStatus.AdStatus.CLICK);
            OttoBus.post(SplashUtils.getEvent(status));
            // ad is non-null here because click listeners are attached only in the branch that
            // showed it. With an empty URL the click is reported, but the ad stays up and the
            // countdown keeps running.
            if (!TextUtils.isEmpty(ad.getUrl())) {
                SplashUtils.startSplashFinish(this);
                WebControllerActivity.openPage(this, ad.getUrl(), ad.getTitle());
                finish();
            }
        }
    }

    private void tickCountdown() {
        if(countdownMillis <= 0) {
            SplashUtils.startSplashFinish(this);
            finish();
        } else {
            //继续调度下一次倒计时
            countdownMillis -= 1000;
            handler.postDelayed(countdownTask, 1000L);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming BACK means the ad can be left only by skipping, by clicking an ad that has
            // a URL, or by letting the countdown end.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // handler exists only when an ad was shown, hence the null check.
            handler.removeCallbacks(countdownTask);
        }
    }


}
