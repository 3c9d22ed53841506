/*
 * Implemented by the screens that perform the password login; AuthView and NextPassDialog call it.
 */
package com.garsadex.activity;

/**
 * A name and password entered for login; needReset resets the VPN login state first.
 */
public interface LoginActionListener {
	void onPasswordLogin(String name, String pwd, boolean savePassword, boolean autoLogin, boolean needReset);
}
