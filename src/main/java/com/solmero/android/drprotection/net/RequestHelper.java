package com.solmero.android.drprotection.net;

import android.content.Context;

import com.solmero.android.account.Account;
import com.solmero.android.account.login.LoginEntity;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

/**
 * Wraps the account login service so that callers need not pass the context each time.
 */
public class RequestHelper {

    private Context context;

    public RequestHelper(Context context) {
        this.context = context;
    }

    public Flowable<EmptyEntity> submitCredentials(String captcha, String token) {
        // The last three arguments are always null here, so only the captcha and token are
        // submitted.
        return Account.Login.getAccountLoginService().login(context, captcha, token, null, null, null);
    }

    public Flowable<LoginEntity> login(String userId, String password) {
        return Account.Login.getAccountLoginService().loginWithPassword(context, userId, password);
    }

    public Flowable<String> requestToken() {
        return Account.Login.getAccountLoginService().getLoginSession(context);
    }
}
