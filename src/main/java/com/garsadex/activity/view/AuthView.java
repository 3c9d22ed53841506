/*
 * Builds its widgets in initView and reports presses to an AuthViewListener and long presses to an
 * AuthViewCallback. Each showLoginForm reloads the saved values, which overwrites anything typed
 * since the last showing. The certificate path line is display only; setCertPath is the only thing
 * that changes it.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.auth.AuthManager;
import com.garsadex.config.LoginConfig;
import com.garsadex.ssl.vpn.common.AuthHelper;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.ssl.vpn.common.strings.Messages;

/**
 * The login form: name, password, save password, auto login, certificate path with certificate
 * login and management, and the login button (a long press asks for SSO login). Hidden until
 * showLoginForm; the saved login (AuthHelper) is read back each time it is shown, and an auto
 * login runs once, on the first showing at which the engine has a gateway to log in to.
 */
public class AuthView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
	private final LoginConfig config;
	private EditText name;
	private EditText password;
	private CheckBox savePassword;
	private CheckBox autoLogin;
	private TextView certPath;
	private Button certLogin;
	private Button certManage;
	private Button login;
	private AuthViewListener listener;
	private AuthViewCallback callback;
	/**
	 * Set on the first showing that has a gateway address, so the auto login never fires twice for
	 * this view.
	 */
	private boolean autoLoginTried = false;

	public AuthView(Context context, LoginConfig config) {
		super(context);
		this.config = config;
	}

	/**
	 * Must run before refresh, showLoginForm or the setters, because they use the views created
	 * here.
	 */
	public void initView() {
		Context context = getContext();
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setPadding(ViewHelper.dp(16), ViewHelper.dp(16), ViewHelper.dp(16), ViewHelper.dp(16));
		name = new EditText(context);
		name.setSingleLine();
		name.setHint(Messages.userNameHint);
		addView(name);
		password = new EditText(context);
		password.setSingleLine();
		password.setHint(Messages.passwordHint);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addView(password);
		savePassword = new CheckBox(context);
		savePassword.setText(Messages.savePasswordText);
		addView(savePassword);
		autoLogin = new CheckBox(context);
		autoLogin.setText(Messages.autoLoginText);
		addView(autoLogin);
		login = addButton(ErrorStrings.Messages.LOGIN);
		login.setOnLongClickListener(this);
		certPath = new TextView(context);
		certPath.setHint(Messages.certPathHint);
		addView(certPath);
		certLogin = addButton(Messages.certLoginText);
		certManage = addButton(Messages.certManageText);
		// Invisible rather than gone, so the form keeps its space until showLoginForm.
		setVisibility(INVISIBLE);
	}

	private Button addButton(String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		addView(button);
		return button;
	}

	/** Reads back the saved name, password, save password and auto login. */
	public void refresh() {
		Context context = getContext();
		name.setText(AuthHelper.getName(context));
		boolean saved = AuthHelper.isSavePassword(context);
		// The saved password is filled in only when save password is on; otherwise the field is
		// cleared.
		password.setText(saved ? AuthHelper.getPassword(context) : "");
		savePassword.setChecked(saved);
		autoLogin.setChecked(AuthHelper.isAutoLogin(context));
	}

	public void setCertPath(String path) {
		certPath.setText(path);
	}

	public void setOnLoginListener(AuthViewListener listener) {
		this.listener = listener;
	}

	public void setOnLoginLongClickListener(AuthViewCallback callback) {
		this.callback = callback;
	}

	public void showLoginForm() {
		setVisibility(VISIBLE);
		refresh();
		// Without a gateway address the attempt waits for a later showing. For example, shown
		// first with no address, nothing happens; shown again with an address, the flag is set,
		// and if auto login is checked and a password is filled in, the login button is clicked
		// from code.
		if (!autoLoginTried && AuthManager.getInstance().getVpnClient().getServerAddress() != null) {
			autoLoginTried = true;
			if (autoLogin.isChecked() && password.getText().length() > 0) {
				onClick(login);
			}
		}
	}

	public void setLoginText(String text) {
		login.setText(text);
	}

	@Override
	public void onClick(View v) {
		// With no listener every button is ignored, including the automatic login click.
		if (listener == null) {
			return;
		}
		if (v == login) {
			// The name is trimmed, while the password is sent exactly as typed.
			String user = name.getText().toString().trim();
			if (user.length() == 0) {
				Toast.makeText(getContext(), Messages.emptyUserNameText, Toast.LENGTH_SHORT).show();
				return;
			}
			// A login from this form always asks for a login-state reset.
			listener.onPasswordLogin(user, password.getText().toString(), savePassword.isChecked(),
					autoLogin.isChecked(), true);
		} else if (v == certLogin) {
			listener.onCertLogin();
		} else if (v == certManage) {
			listener.onCertManage();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (callback != null) {
			callback.onSsoCheck();
		}
		// Returning true consumes the long press, so no click is delivered after it and no
		// password login starts.
		return true;
	}
}
