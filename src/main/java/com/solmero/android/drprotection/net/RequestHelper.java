/*
 * Binds a stored Context to three calls on the account login service, so callers only pass
 * credentials or nothing. Each method returns the service's Flowable unchanged and leaves
 * subscribing and threading to the caller.
 */
package com.solmero.android.drprotection.net;

import android.content.Context;

import com.solmero.android.account.Account;
import com.solmero.android.account.login.LoginEntity;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

public class RequestHelper {

    /**
     * Kept exactly as passed. Unlike the settings model, it is not narrowed to the application
     * context, so a passed Activity stays referenced for as long as this helper lives.
     */
    private Context context;

    public RequestHelper(Context context) {
        this.context = context;
    }

    public Flowable<EmptyEntity> submitCredentials(String userName, String password) {
        // The last three arguments are always null here, so only the user name and password are
        // submitted.
        return Account.Login.getAccountLoginService().login(context, userName, password, null, null, null);
    }

    public Flowable<LoginEntity> login(String userId, String password) {
        return Account.Login.getAccountLoginService().loginWithPassword(context, userId, password);
    }

    /**
     * Nothing here caches the session string, so each call goes to the login service again.
     */
    public Flowable<String> requestToken() {
        return Account.Login.getAccountLoginService().getLoginSession(context);
    }
}
