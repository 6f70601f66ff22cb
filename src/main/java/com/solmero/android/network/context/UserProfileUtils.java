/*
 * Lazily created singleton that loads the last signed-in user from local storage. The user id
 * comes from the userProfile preferences under lastUserId. The stored UserInfo is then read by
 * that id, and both values are cached. getUserProfile unwraps the profile from that cache.
 */
package com.solmero.android.network.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmero.android.common.AppContext;
import com.solmero.android.network.api_v2.content.UserProfile;

import java.io.Serializable;

import com.solmero.android.common.utils.UserStorageUtils;

/**
 * UserProfile helper.
 */
public class UserProfileUtils {
	public static class UserInfo implements Serializable {
		private static final long serialVersionUID = 2L;

		private String loginId;
		private LoginType loginType;
		private UserProfile userProfile;

		public LoginType getLoginType() {
			return loginType;
		}

		public UserProfile getUserProfile() {
			return userProfile;
		}
	}

	private static UserProfileUtils instance;
	private Context context;
	private UserInfo userInfo;
	private String userId;

	private UserProfileUtils(Context context) {
		// Holds the application context rather than the caller's, since the instance lives for the
		// whole process.
		this.context = context.getApplicationContext();
		this.userId = getUserId();
		// With no saved id the object read is skipped; otherwise getUserInfo would look up a null
		// key.
		if (this.userId != null) {
			this.userInfo = getUserInfo();
		}
	}

	public static UserProfileUtils getInstance() {
		if (instance == null) {
			instance = new UserProfileUtils(AppContext.getContext());
		}

		return instance;
	}

	public String getUserId() {
		if (userId == null) {
			SharedPreferences sharedPreferences = UserStorageUtils.getPreferences(context, "userProfile");
			userId = sharedPreferences.getString("lastUserId", null);
		}

		return userId;
	}

	public UserInfo getUserInfo() {
		// Only a non-null result is cached, so a missing object is read again on each call.
		if (userInfo == null) {
			userInfo = (UserInfo) UserStorageUtils.readObject(context, getUserId());
		}

		return userInfo;
	}

	public UserProfile getUserProfile() {
		UserInfo userInfo = getUserInfo();
		return userInfo != null ? userInfo.userProfile : null;
	}
}
