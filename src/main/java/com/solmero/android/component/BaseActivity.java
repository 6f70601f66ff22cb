package com.solmero.android.component;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.solmero.android.dialog.LoadingHelper;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.OnApiFailed;
import com.solmero.android.network.retrofit.RetrofitAdapter;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

/**
 * 模块界面的基类：request 发出的请求随界面销毁而取消，失败时交给 showError。
 */
public class BaseActivity extends AppCompatActivity implements OnApiFailed {
    private RetrofitAdapter retrofitAdapter;
    private LoadingHelper loadingHelper;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * 显示加载框，cancelable 为返回键能否取消
     */
    public void showLoading(boolean cancelable) {
        if (loadingHelper == null) {
            loadingHelper = new LoadingHelper(this);
        }
        loadingHelper.show(cancelable);
    }

    /**
     * 关闭加载框，force 为不论之前显示了几次都关闭
     */
    public void hideLoading(boolean force) {
        if (loadingHelper != null) {
            loadingHelper.dismiss(force);
        }
    }

    /**
     * 界面销毁时取消订阅
     */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * 处理失败，默认提示错误信息
     */
    public void showError(Throwable error) {
        showErrorMessage(error);
    }

    public void showErrorMessage(Throwable error) {
        String message = error == null ? null : error.getMessage();
        ToastUtil.show(this, TextUtils.isEmpty(message)
                ? getString(com.solmero.android.network.R.string.drNetwork_error_defaultApiError) : message);
    }

    /**
     * 请求有了结果
     */
    public void onRequestResult(Object input, String operation, ContentWrapper<?> result) {
    }

    /**
     * 发出请求，成功的结果交给 onSuccess；tag 随失败一起交给 showError
     */
    public <T, C extends ContentWrapper<T>> void request(Object tag, Publisher<Result<C>> publisher, Consumer<C> onSuccess) {
        if (retrofitAdapter == null) {
            retrofitAdapter = new RetrofitAdapter(this, this);
        }
        retrofitAdapter.subscribe(tag, publisher, onSuccess);
    }

    @Override
    public void onFailed(Object tag, String errMsg, @Nullable ContentWrapper<?> contentWrapper) {
        showError(tag, errMsg, contentWrapper);
    }

    /**
     * 请求失败，errorMsg 为可以显示的文字
     */
    public void showError(Object apiTag, String errorMsg, @Nullable ContentWrapper<?> content) {
    }

    @Override
    protected void onDestroy() {
        if (retrofitAdapter != null) {
            retrofitAdapter.cancelAll();
        }
        disposables.clear();
        super.onDestroy();
    }
}
