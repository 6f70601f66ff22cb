/*
 * Weibo OAuth settings used by WeiboLoginHelper when it builds AuthInfo: the default redirect page
 * and the permission scope.
 */
package com.solmero.android.account.login.internal;

public class Constants {

    /**
     * 微博默认授权页
     */
    public static final String WEIBO_DEFAULT_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * The scopes are joined into one comma-separated string with no spaces.
     */
    public static final String WEIBO_SCOPE =
            "email,"
                    + "direct_messages_read,"
                    + "direct_messages_write,"
                    + "friendships_groups_read,"
                    + "friendships_groups_write,"
                    + "statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";

}
