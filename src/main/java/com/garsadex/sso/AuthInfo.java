/*
 * Holds a user name and password; instances come from the constructor or from native code, where
 * create also passes a token and get returns what nGetAuthInfo supplies.
 */
package com.garsadex.sso;

/**
 * 认证信息
 */
public class AuthInfo {
	private String mUser;
	private String mPassword;

	public AuthInfo(String user, String password) {
		mUser = user;
		mPassword = password;
	}

	public static AuthInfo create(String user, String password, String token) {
		return nCreateAuthInfo(user, password, token);
	}

	public static AuthInfo get() {
		return nGetAuthInfo();
	}

	private static native AuthInfo nCreateAuthInfo(String user, String password, String token);

	private static native AuthInfo nGetAuthInfo();

	/**
	 * 获取密码
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * 获取用户名
	 */
	public String getUser() {
		return mUser;
	}
}
