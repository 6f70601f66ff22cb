/*
 * Lists the three login states a stored user can be in.
 */
package com.solmero.android.network.context;

public enum LoginType {
	NotLoggedIn, NormalLoggedIn, ThirdPartyLoggedIn
}
