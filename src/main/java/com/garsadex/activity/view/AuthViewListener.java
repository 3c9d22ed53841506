/*
 * Adds the certificate buttons to the password login of LoginActionListener.
 */
package com.garsadex.activity.view;

import com.garsadex.activity.LoginActionListener;

/**
 * The login form's buttons.
 */
public interface AuthViewListener extends LoginActionListener {
	void onCertLogin();

	void onCertManage();
}
