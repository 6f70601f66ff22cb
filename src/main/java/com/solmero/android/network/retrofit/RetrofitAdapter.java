/*
 * Ties requests to an owner and sends their failures to a single OnApiFailed listener. The
 * subscribe methods build the stream through ServiceCreator, subscribe with the given consumers
 * and record the Disposable for cancelAll. When no onError consumer is given, the adapter handles
 * errors itself through accept and handleError. The owner is used only to look up message strings.
 */
package com.solmero.android.network.retrofit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solmero.android.common.utils.Log;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.reactivestreams.Publisher;

import retrofit2.Call;
import retrofit2.adapter.rxjava2.Result;

/**
 * Accepts a Context, Fragment or View as its owner.
 * cancelAll() disposes all requests started through this object.
 */
public class RetrofitAdapter implements Consumer<Throwable> {
  
  /**
   * Weak-keyed sets, so recorded entries do not keep their objects alive and may drop out once
   * nothing else refers to them.
   */
  private Set<Disposable> disposables = Collections.newSetFromMap(new WeakHashMap<Disposable, Boolean>());
  private Set<Call<?>> calls = Collections.newSetFromMap(new WeakHashMap<Call<?>, Boolean>());
  private Object context;
  private OnApiFailed failureListener;
  
  public RetrofitAdapter(Object context, @NonNull OnApiFailed failureListener) {
    // Rejects any other owner, including null, before anything is stored.
    checkContext(context);
    this.context = context;
    this.failureListener = failureListener;
  }

  @Override
  public void accept(Throwable throwable) throws Exception {
    handleError(throwable);
  }
  
  public <T, C extends ContentWrapper<T>> void subscribe(
          Object tag, Publisher<Result<C>> publisher, Consumer<C> onSuccess) {
    // Uses this adapter as the error consumer, so failures reach failureListener.
    subscribe(tag, publisher, onSuccess, this);
  }

  public <T, C extends ContentWrapper<T>> void subscribe(
          Object tag, Publisher<Result<C>> publisher, Consumer<C> onSuccess,
          Consumer<? super Throwable> onError) {
    addDisposable(ServiceCreator.createFlowable(tag, publisher).subscribe(onSuccess, onError));
  }
  
  /**
   * The V3 variants go through createFlowableV3, which wraps a raw payload body in a
   * ContentWrapper.
   */
  public <T> void subscribeV3(
          Object tag, Publisher<Result<T>> publisher, Consumer<ContentWrapper<T>> onSuccess) {
    subscribeV3(tag, publisher, onSuccess, this);
  }
  
  public <T> void subscribeV3(
          Object tag, Publisher<Result<T>> publisher, Consumer<ContentWrapper<T>> onSuccess,
          Consumer<? super Throwable> onError) {
    addDisposable(ServiceCreator.createFlowableV3(tag, publisher).subscribe(onSuccess, onError));
  }
  
  public void handleError(Throwable e) {
    // An ApiError is passed on with its tag and built message but a null wrapper, and it is not
    // logged.
    if (e instanceof ApiError) {
      ApiError apiError = (ApiError) e;
      failureListener.onFailed(apiError.getTag(), apiError.getMessage(), null);
      return;
    }
    else if (getOwnerContext() != null) {
      failureListener.onFailed(null,
              getOwnerContext().getString(R.string.drNetwork_error_networkError_fmt,
                      getOwnerContext().getString(R.string.drNetwork_error_networkError_fmt_dataParseError)), null);
    } else {
      failureListener.onFailed(null, "network error", null);
    }
    Log.error("API", "network error", e);
  }
  
  public void addDisposable(Disposable disposable) {
    disposables.add(disposable);
  }
  
  /**
   * Disposes every pending subscription and cancels every running call.
   */
  public void cancelAll() {
    // Skips entries that are already disposed; the sets are not cleared afterwards.
    for (Disposable disposable:disposables) {
      if (disposable != null && !disposable.isDisposed()) {
        disposable.dispose();
      }
    }
    for (Call<?> call:calls) {
      // Only calls that have started and are not yet cancelled get cancelled.
      if (call != null && call.isExecuted() && !call.isCanceled()) {
        call.cancel();
      }
    }
  }

  private Context getOwnerContext() {
    // Resolves the owner to a Context, or returns null when the owner has none.
    if (context instanceof Context) {
      return (Context) context;
    } else if (context instanceof Fragment) {
      return ((Fragment) context).getContext();
    } else if (context instanceof View) {
      return ((View) context).getContext();
    }
    return null;
  }

  /**
   * Only checks the type: the three empty branches accept a Context, a Fragment or a View.
   */
  private void checkContext(Object context) {
    if (context instanceof Context) {
    } else if (context instanceof Fragment) {
    } else if (context instanceof View) {
    } else {
      throw new IllegalArgumentException("parameter 'context' must be a Context, Fragment or View.");
    }
  }
}
