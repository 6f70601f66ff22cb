package com.solmero.android.foxtalk.util.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 无界面的Fragment, 在后台线程执行一个任务, 在主线程把结果交给监听器.
 * 任务与Activity的生命周期绑定: Activity销毁时任务被取消, 结果不再回调.
 */
public class TaskFragment extends Fragment {

    public interface OnTaskCompleteListener<T> {
        void onTaskComplete(T result);
    }

    public interface OnTaskErrorListener {
        void onTaskError(Throwable throwable);
    }

    private Disposable disposable;
    private ProgressDialog progressDialog;
    private boolean loading;

    /**
     * @param activity   任务所属的Activity
     * @param task       任务
     * @param onComplete 每个结果的回调
     * @param onError    出错的回调, 可为null
     * @param loading    执行期间是否显示进度框
     */
    public static <T> void execute(FragmentActivity activity, Flowable<T> task,
            final OnTaskCompleteListener<T> onComplete, final OnTaskErrorListener onError, boolean loading) {
        final TaskFragment fragment = new TaskFragment();
        fragment.setRetainInstance(true);
        fragment.loading = loading;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
        if (loading) {
            fragment.progressDialog = new ProgressDialog(activity);
            fragment.progressDialog.setCancelable(false);
            fragment.progressDialog.show();
        }
        fragment.disposable = task
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T result) throws Exception {
                        if (onComplete != null) {
                            onComplete.onTaskComplete(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        fragment.finish();
                        if (onError != null) {
                            onError.onTaskError(throwable);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        fragment.finish();
                    }
                });
    }

    private void finish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (loading && progressDialog == null && disposable != null && !disposable.isDisposed()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUserVisibleHint(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
