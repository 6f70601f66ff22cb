package com.solmero.android.borrow.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.dialog.LoadingHelper;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.OnApiFailed;
import com.solmero.android.network.retrofit.RetrofitAdapter;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.Result;

/**
 * 借款模块 Fragment 的基类：布局与 @Res 字段绑定、标题、加载框、网络请求、页面埋点。
 * 子类给出 getLayoutId() 和 initView(Bundle)。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, OnApiFailed {

    /** getLayoutId() 的根视图 */
    protected View rootView;
    protected Retrofit retrofit = BorrowApplication.Companion.getRetrofit();

    private String title;
    private String pageId;
    private RetrofitAdapter retrofitAdapter;
    private final CompositeDisposable disposables = new CompositeDisposable();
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

    /** 显示时设为页面标题，0 为不设 */
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retrofitAdapter = new RetrofitAdapter(this, this);
        OttoBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        AutomaticViewHolderUtil.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getTitleRes() != 0) {
            setTitle(getTitleRes());
        }
        initView(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onFragmentShow();
        }
        if (pageId != null) {
            ULoanAnalytics.pageStart(pageId);
        }
        getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(networkReceiver);
        if (pageId != null) {
            ULoanAnalytics.pageEnd(pageId);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onFragmentShow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OttoBus.unregister(this);
        disposables.dispose();
        retrofitAdapter.cancelAll();
        if (getActivity() != null) {
            new LoadingHelper(getActivity()).dismiss(true);
        }
    }

    /** 显示出来时调用（onResume 或不再隐藏），页面标题随之显示 */
    public void onFragmentShow() {
        if (title != null && getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /** 网络断开后又连上 */
    public void onNetworkConnected() {
    }

    public void onNetworkLost() {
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
        return (T) rootView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title == null ? null : title.toString();
        if (title != null && getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public void showLoading() {
        showLoading(false);
    }

    public void showLoading(boolean cancelable) {
        if (getActivity() != null) {
            new LoadingHelper(getActivity()).show(cancelable);
        }
    }

    public void hideLoading() {
        hideLoading(true);
    }

    public void hideLoading(boolean force) {
        if (getActivity() != null) {
            new LoadingHelper(getActivity()).dismiss(force);
        }
    }

    /** 请求出错时弹出错误信息 */
    public <T, C extends ContentWrapper<T>> void request(Object tag, Publisher<Result<C>> publisher, Consumer<C> onSuccess) {
        retrofitAdapter.subscribe(tag, publisher, onSuccess);
    }

    public <T, C extends ContentWrapper<T>> void request(Object tag, Publisher<Result<C>> publisher, Consumer<C> onSuccess,
                                                      Consumer<? super Throwable> onError) {
        retrofitAdapter.subscribe(tag, publisher, onSuccess, onError);
    }

    /** 页面销毁时取消 */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onFailed(Object tag, String errMsg, ContentWrapper<?> contentWrapper) {
        hideLoading(true);
        ToastUtil.show(getContext(), errMsg);
    }

    /** 页面埋点：显示时开始，离开时结束 */
    public void trackPage(String pageId) {
        if (isResumed()) {
            if (this.pageId != null) {
                ULoanAnalytics.pageEnd(this.pageId);
            }
            ULoanAnalytics.pageStart(pageId);
        }
        this.pageId = pageId;
    }
}
