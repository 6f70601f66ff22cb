/*
 * Builds the Flowable for a request. The source runs on the io scheduler, results are delivered on
 * the Android main thread, and an interceptor flatMap turns each result into a body or an
 * ApiError. When a login publisher is available and the user holds a token, retryWhen catches
 * SessionExpired errors, runs the login publisher and resubscribes to the request for each item it
 * emits; any other error ends the stream. The static loginServiceFactory supplies that publisher
 * and defaults lazily to a token login unless setLoginServiceFactory installed another one.
 */
package com.solmero.android.network.retrofit;

import android.text.TextUtils;

import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.Log;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

/**
 * Builds request flowables with error mapping and token login when the session has expired.
 */
public class ServiceCreator {
    private static AutoLoginServiceFactory loginServiceFactory;

    public static <T, C extends ContentWrapper<T>> Flowable<C> createFlowable(
            Object tag, Publisher<Result<C>> source, Publisher<?> loginSource) {
        Flowable<Result<C>> flowable = Flowable.fromPublisher(source);
        flowable = flowable.subscribeOn(Schedulers.io());
        flowable = flowable.observeOn(AndroidSchedulers.mainThread());
        Flowable<C> wrapperFlowable = flowable.flatMap(
                ApiInterceptor.create(tag)
        );
        return withAutoLogin(loginSource, wrapperFlowable);
    }

    public static <T> Flowable<ContentWrapper<T>> createFlowableV3(
            Object tag, Publisher<Result<T>> source, Publisher<?> loginSource) {
        Flowable<Result<T>> flowable = Flowable.fromPublisher(source);
        flowable = flowable.subscribeOn(Schedulers.io());
        flowable = flowable.observeOn(AndroidSchedulers.mainThread());
        Flowable<ContentWrapper<T>> wrapperFlowable = flowable.flatMap(
                ApiInterceptorV3.create(tag)
        );
        return withAutoLogin(loginSource, wrapperFlowable);
    }

    private static <T> Flowable<T> withAutoLogin(Publisher<?> loginSource, Flowable<T> flowable) {
        Flowable<T> withLogin;
        // The token is checked when the flowable is built, not when an error happens. Without a
        // login source or a token, errors pass straight through.
        if (loginSource == null || !UserStatus.isReady() || TextUtils.isEmpty(UserStatus.getToken())) {
            withLogin = flowable;
        } else {
            withLogin = flowable.retryWhen(errors -> ServiceCreator.retryOnError(loginSource, errors));
        }
        // hide() conceals the operator chain's type from subscribers.
        return withLogin.hide();
    }
    
    private static Publisher retryOnError(Publisher loginFlowable, Flowable errors) throws Exception {
        // Under retryWhen, each item this publisher emits resubscribes to the request and an error
        // ends it, so every error is mapped to one or the other.
        return errors.flatMap((Function<Throwable, Publisher>) e -> resumeOnSessionExpired(loginFlowable, e));
    }
    
    private static Publisher resumeOnSessionExpired(Publisher loginFlowable, Throwable e) throws Exception {
        Publisher fallbackFlowable;
        if (e != null && e instanceof ApiError && ((ApiError) e).getErrorType() == ApiError.ErrorType.SessionExpired) {
            // Each item the login emits becomes a placeholder item that triggers one
            // resubscription, and a failed login ends the request with its own error. There is no
            // retry count, so every SessionExpired error starts another login.
            fallbackFlowable = Flowable.fromPublisher(loginFlowable).flatMap(o -> emptyPublisher(o));
        } else {
            // Flowable.error rejects a null throwable, so a null error is replaced by a new
            // NullPointerException.
            fallbackFlowable = Flowable.error(e == null ? new NullPointerException() : e);
        }
        return fallbackFlowable;
    }

    private static Publisher emptyPublisher(Object o) throws Exception {
        // The item's value is ignored; only its arrival matters to retryWhen.
        return Flowable.just(new byte[0]);
    }

    public static <T, C extends ContentWrapper<T>> Flowable<C> createFlowable(
            Object tag, Publisher<Result<C>> source) {
        if (getLoginServiceFactory() == null) {
            throw new IllegalStateException("First setup the LoginServiceFactory");
        }
        // A fresh login publisher is created for each flowable that is built.
        return createFlowable(tag, source, loginServiceFactory.create());
    }

    public static <T> Flowable<ContentWrapper<T>> createFlowableV3(
            Object tag, Publisher<Result<T>> source) {
        if (getLoginServiceFactory() == null) {
            throw new IllegalStateException("First setup the LoginServiceFactory");
        }
        return createFlowableV3(tag, source, loginServiceFactory.create());
    }
    
    public static AutoLoginServiceFactory getLoginServiceFactory() {
        if (loginServiceFactory == null) {
            // The default factory builds a new token-login publisher on each create call.
            loginServiceFactory = () -> ServiceCreator.createTokenLogin();
        }
        return loginServiceFactory;
    }

    private static Publisher createTokenLogin() {
        Log.debug("API", "token login ...");
        // Token and aid are sent as empty strings when the user is not ready or has none.
        String token = "";
        String aid = "";
        if (UserStatus.isReady()) {
            if (!TextUtils.isEmpty(UserStatus.getToken())) {
                token = UserStatus.getToken();
            }
            if (UserStatus.getUser() != null && !TextUtils.isEmpty(UserStatus.getUser().getAid())) {
                aid = UserStatus.getUser().getAid();
            }
        }
        // The login reply goes through ApiInterceptor, so a failed login surfaces as an ApiError
        // tagged "TokenLogin", and a success becomes a placeholder item.
        return NetworkFactory.getRetrofit().create(TokenLogin.class).tokenLogin(
                token, aid, ContextUtils.getImei(), ContextUtils.getVersionName(ContextUtils.getAppContext())
        ).flatMap(ApiInterceptor.create("TokenLogin")).flatMap(contentWrapper -> mapLoginResult(contentWrapper));
    }

    private static Publisher mapLoginResult(ContentWrapper contentWrapper) throws Exception {
        return Flowable.just(new byte[0]);
    }

    public static void setLoginServiceFactory(AutoLoginServiceFactory loginServiceFactory) {
        ServiceCreator.loginServiceFactory = loginServiceFactory;
    }

    /**
     * A factory whose publisher emits one item for each finished login.
     */
    public interface AutoLoginServiceFactory {
        Publisher<?> create();
    }
}
