package com.solmero.android.component;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.solmero.android.dialog.LoadingHelper;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.OnApiFailed;
import com.solmero.android.network.retrofit.RetrofitAdapter;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.functions.Consumer;

import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

/**
 * 模块 Fragment 的基类：加载框，以及直接返回数据（没有 ContentWrapper）的网络请求，随 Fragment 销毁而取消。
 */
public class BaseFragment extends Fragment implements OnApiFailed {
    private RetrofitAdapter retrofitAdapter;

    /**
     * 显示加载框，cancelable 为返回键能否取消
     */
    public void showLoading(boolean cancelable) {
        if (getActivity() != null) {
            new LoadingHelper(getActivity()).show(cancelable);
        }
    }

    /**
     * 关闭加载框，force 为不论之前显示了几次都关闭
     */
    public void hideLoading(boolean force) {
        if (getActivity() != null) {
            new LoadingHelper(getActivity()).dismiss(force);
        }
    }

    /**
     * 发出请求，返回的数据包进 ContentWrapper 交给 onSuccess；失败时关闭加载框并提示
     */
    public <T> void request(Object tag, Publisher<Result<T>> publisher, Consumer<ContentWrapper<T>> onSuccess) {
        if (retrofitAdapter == null) {
            retrofitAdapter = new RetrofitAdapter(this, this);
        }
        retrofitAdapter.subscribeV3(tag, publisher, onSuccess);
    }

    @Override
    public void onFailed(Object tag, String errMsg, @Nullable ContentWrapper<?> contentWrapper) {
        hideLoading(true);
        ToastUtil.show(getContext(), errMsg);
    }

    @Override
    public void onDestroy() {
        if (retrofitAdapter != null) {
            retrofitAdapter.cancelAll();
        }
        super.onDestroy();
    }
}
