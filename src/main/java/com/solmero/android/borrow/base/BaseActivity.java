package com.solmero.android.borrow.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solmero.android.account.Account;
import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.util.AnalyticsUtil;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.dialog.LoadingHelper;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.OnApiFailed;
import com.solmero.android.network.retrofit.RetrofitAdapter;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.Result;

/**
 * 借款模块页面的基类：标题栏、布局与 @Res 字段绑定、加载框、网络请求、页面埋点。
 * 子类给出 getLayoutId() 和 initView(Bundle)；布局里没有 id 为 toolbar 的 Toolbar 时，页面放在带标题栏的 activity_base 里。
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, OnApiFailed {

    protected final String TAG = getClass().getSimpleName();
    protected Toolbar toolbar;
    /** getLayoutId() 的根视图 */
    protected View rootView;
    protected Retrofit retrofit = BorrowApplication.Companion.getRetrofit();

    private RetrofitAdapter retrofitAdapter;
    private LoadingHelper loadingHelper;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private String pageId;
    private boolean resumed;
    private boolean networkLost;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BorrowApplication.Companion.isNetworkAvailable(context)) {
                if (networkLost) {
                    networkLost = false;
                    onNetworkConnected();
                }
            } else if (!networkLost) {
                networkLost = true;
                onNetworkLost();
            }
        }
    };

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    /** 隐藏标题栏 */
    public boolean hideToolbar() {
        return false;
    }

    /** 标题栏显示返回键 */
    public boolean isBackEnabled() {
        return false;
    }

    /** 返回键不起作用 */
    public boolean isBackDisabled() {
        return false;
    }

    /** 未登录时先去登录 */
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 标题栏用布局里的 Toolbar，不用主题的
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isLoginRequired() && !UserStatus.isReady()) {
            Account.Login.startLogin(this);
            finish();
            return;
        }
        retrofitAdapter = new RetrofitAdapter(this, this);
        loadingHelper = new LoadingHelper(this);

        setContentView(R.layout.activity_base);
        ViewGroup content = findViewById(R.id.baseContent);
        rootView = getLayoutInflater().inflate(getLayoutId(), content, false);
        Toolbar ownToolbar = rootView.findViewById(R.id.toolbar);
        if (ownToolbar != null) {
            setContentView(rootView);
            toolbar = ownToolbar;
        } else {
            content.addView(rootView);
            toolbar = findViewById(R.id.toolbar);
        }
        setSupportActionBar(toolbar);
        if (hideToolbar()) {
            toolbar.setVisibility(View.GONE);
        }
        if (isBackEnabled()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        AutomaticViewHolderUtil.bind(this, rootView);
        OttoBus.register(this);
        initView(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        AnalyticsUtil.startPageTracking(this);
        if (pageId != null) {
            ULoanAnalytics.pageStart(pageId);
        }
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        unregisterReceiver(networkReceiver);
        AnalyticsUtil.stopPageTracking(this);
        if (pageId != null) {
            ULoanAnalytics.pageEnd(pageId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (retrofitAdapter == null) {
            return;
        }
        OttoBus.unregister(this);
        disposables.dispose();
        retrofitAdapter.cancelAll();
        loadingHelper.dismiss(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!isBackDisabled()) {
            super.onBackPressed();
        }
    }

    /** setOnClickListeners 登记的视图被点击 */
    @Override
    public void onClick(View v) {
    }

    public void setOnClickListeners(View... views) {
        setOnClickListeners(this, views);
    }

    public void setOnClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void navigateTo(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    public void showLoading() {
        showLoading(false);
    }

    public void showLoading(boolean cancelable) {
        loadingHelper.show(cancelable);
    }

    public void hideLoading() {
        hideLoading(true);
    }

    public void hideLoading(boolean force) {
        loadingHelper.dismiss(force);
    }

    /** 请求出错时弹出错误信息 */
    public <T, C extends ContentWrapper<T>> void request(Object tag, Publisher<Result<C>> publisher, Consumer<C> onSuccess) {
        retrofitAdapter.subscribe(tag, publisher, onSuccess);
    }

    public <T, C extends ContentWrapper<T>> void request(Object tag, Publisher<Result<C>> publisher, Consumer<C> onSuccess,
                                                      Consumer<? super Throwable> onError) {
        retrofitAdapter.subscribe(tag, publisher, onSuccess, onError);
    }

    /** 页面关闭时取消 */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onFailed(Object tag, String errMsg, ContentWrapper<?> contentWrapper) {
        hideLoading(true);
        ToastUtil.show(this, errMsg);
    }

    /** 页面埋点：页面显示时开始，离开时结束 */
    public void trackPage(String pageId) {
        if (resumed && this.pageId != null) {
            ULoanAnalytics.pageEnd(this.pageId);
        }
        this.pageId = pageId;
        if (resumed) {
            ULoanAnalytics.pageStart(pageId);
        }
    }

    /** 网络断开后又连上时调用，默认重试 */
    public void onNetworkConnected() {
        onRetry();
    }

    public void onNetworkLost() {
    }

    public void onRetry() {
    }
}
